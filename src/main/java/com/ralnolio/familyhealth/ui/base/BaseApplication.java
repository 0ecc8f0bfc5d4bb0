/*
 * Sets up the app's shared services once per process when it starts: preferences, HTTP, screen
 * density, push, analytics with crash capture, and the NetEase IM SDK. The IM UI kit, video call
 * kit and player are set up only in the main process. PreUtils is initialised first because
 * buildLoginInfo reads the stored IM account from it during onCreate. The class also acts as a
 * process-wide singleton through instance, and offers a lazily built main-thread Handler, a shared
 * Gson, and extra text that is attached to every crash report.
 */
package com.ralnolio.familyhealth.ui.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.avchatkit.config.AVChatOptions;
import com.netease.nim.avchatkit.model.IUserInfoProvider;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.ralnolio.familyhealth.Cockroach;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.density.Density;
import com.ralnolio.familyhealth.mode.ErrorInfoBean;
import com.ralnolio.familyhealth.net.HttpRequest;
import com.ralnolio.familyhealth.nim.NimSDKOptionConfig;
import com.ralnolio.familyhealth.nim.SessionHelper;
import com.ralnolio.familyhealth.nim.event.DemoOnlineStateContentProvider;
import com.ralnolio.familyhealth.nim.event.OnlineStateEventManager;
import com.ralnolio.familyhealth.sevice.GetuiIntentService;
import com.ralnolio.familyhealth.sevice.PushService;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.utils.ChannelUtil;
import com.ralnolio.familyhealth.utils.MetaDataUtil;
import com.ralnolio.familyhealth.utils.PreUtils;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ThreadPool;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 程序的入口，程序启动时就会调用
 */
public class BaseApplication extends MultiDexApplication {
    /**
     * Assigned in onCreate, so getInstance returns null if it is called before the application has
     * been created.
     */
    public static BaseApplication instance = null;
    /**
     * Sent with every exception that the Cockroach handler reports. It is replaced through
     * setExtraInfo and is empty until then.
     */
    private String extraInfo = "";
    private Gson gson;
    private Handler handler = null;

    static {
        // Runs once when the class loads, before any SmartRefreshLayout exists, so every refresh
        // layout gets a MaterialHeader tinted with color_FF5862 by default.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                MaterialHeader header = new MaterialHeader(context);
                header.setColorSchemeColors(new int[]{context.getResources().getColor(R.color.color_FF5862)});
                return header;
            }
        });
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other init calls so anything they trigger, such as the crash handler, can
        // reach the application through instance.
        instance = this;
        //初始化SharedPreferences
        PreUtils.init(this);
        HttpRequest.init(this);
        //初始化Density
        Density.init(this, 375);
        //初始化个推
        PushManager.getInstance().initialize(getApplicationContext(), PushService.class);
        // 注册交互服务
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), GetuiIntentService.class);

        // Umeng is set up before Cockroach because the crash handler reports through
        // MobclickAgent.
        initUmeng();
        initCockroach();
        bypassHiddenApiWarning();
        //初始化网易云信SDK
        NIMClient.init(this, buildLoginInfo(), NimSDKOptionConfig.getSDKOptions(this));
        // NIMClient.init above runs in every process. The login info is null when no IM account or
        // token is stored. The UI kit, AV chat and player setup run only in the main process.
        if (NIMUtil.isMainProcess(this)) {
            //NimUIKit初始化
            initNimUI();
            //视频通话初始化
            initAVChat();
            //初始化播放器为系统播放器
            PlayerFactory.setPlayManager(SystemPlayerManager.class);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can load during application
        // setup.
        MultiDex.install(this);
    }

    /**
     * Created lazily and then reused. It is bound to the main looper, so anything posted through
     * post or postDelayed runs on the UI thread.
     */
    public Handler getHandler() {
        // Check, lock, then check again, so that threads racing on the first call still end up
        // with a single Handler. The lock is the Handler class object.
        if (handler == null) {
            synchronized (Handler.class) {
                if (handler == null) {
                    //noinspection HandlerLeak
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return handler;
    }

    private void initUmeng() {
        // The app key comes from the manifest meta-data UMENG_APPKEY, with an empty default, and
        // the channel comes from ChannelUtil.
        UMConfigure.init(this, MetaDataUtil.getMetaData(this, "UMENG_APPKEY", ""),
                ChannelUtil.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        // Umeng also records uncaught exceptions, alongside the Cockroach handler installed next.
        MobclickAgent.setCatchUncaughtExceptions(true);
        UMConfigure.setLogEnabled(false);
        //配置微信authSecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //配置QQauthSecret
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

    }

    /**
     * 接管线程异常
     */
    private void initCockroach() {
        // Each exception the handler receives is turned into its stack trace, paired with the
        // current extraInfo, and sent to Umeng as a string.
        Cockroach.install(new Cockroach.ExceptionHandler() {
            @Override
            public void handleException(final Thread t, final Throwable throwable) {
                String errTrace = Log.getStackTraceString(throwable);
                ErrorInfoBean errorInfo = new ErrorInfoBean(errTrace, extraInfo);
                //上传到友盟
                MobclickAgent.reportError(instance, errorInfo.toString());
            }
        });
    }

    /**
     * Created on the first call and shared afterwards. Every call takes the lock on the Gson class
     * before returning.
     */
    public Gson getGson() {
        synchronized (Gson.class) {
            if (gson == null) {
                gson = new Gson();
            }
        }
        return gson;
    }

    /**
     * Each reflective step has its own try block, so a failure in the first does not skip the
     * second, and all exceptions are swallowed. Setting mHiddenApiWarningShown on the current
     * ActivityThread marks the hidden-API warning as already shown.
     */
    private void bypassHiddenApiWarning() {
        try {
            Class.forName("android.content.pm.PackageParser$Package").getDeclaredConstructor(String.class)
                    .setAccessible(true);
        } catch (Exception e) {
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
        }
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public void post(Runnable run) {
        getHandler().post(run);
    }

    public void postDelayed(Runnable run, long delay) {
        getHandler().postDelayed(run, delay);
    }

    public void setExtraInfo(final String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Needs both imId and imToken to be non-empty in preferences, otherwise it returns null. On
     * success it also sets the account on NimUIKit and AVChatKit before building the LoginInfo.
     */
    public LoginInfo buildLoginInfo() {
        String account = PreUtils.getInstance().getString("imId");
        String token = PreUtils.getInstance().getString("imToken");
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(token)) {
            return null;
        }
        // 设置当前用户的 account，即ID
        NimUIKit.setAccount(account);
        // 视频通话模块设置 account
        AVChatKit.setAccount(account);
        return new LoginInfo(account, token);
    }

    /**
     * NimUIKit.init runs first, before session customisation and the online-state provider and
     * manager are registered.
     */
    private void initNimUI() {
        // 初始化
        NimUIKit.init(this);
        // IM 会话窗口的定制初始化。
        SessionHelper.init();
        // 设置用户自定义的在线状态提供者
        NimUIKit.setOnlineStateContentProvider(new DemoOnlineStateContentProvider());
        // 初始化在线状态接收者
        OnlineStateEventManager.init();
    }

    /**
     * The context and options are set before AVChatKit.init. The user info provider delegates to
     * NimUIKit's provider and UserInfoHelper, so call screens show the same names as the IM
     * screens.
     */
    private void initAVChat() {
        AVChatKit.setContext(getApplicationContext());
        AVChatOptions avChatOptions = new AVChatOptions();
        avChatOptions.entranceActivity = NewMainActivity.class;
        avChatOptions.notificationIconRes = R.mipmap.icon_push_small;
        AVChatKit.init(avChatOptions);

        // 设置个人信息提供者
        AVChatKit.setUserInfoProvider(new IUserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String account) {
                return NimUIKit.getUserInfoProvider().getUserInfo(account);
            }

            @Override
            public String getUserDisplayName(String account) {
                return UserInfoHelper.getUserDisplayName(account);
            }
        });
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only an exact match on TRIM_MEMORY_BACKGROUND releases the thread pool. Any other level
        // leaves it untouched.
        if (level == TRIM_MEMORY_BACKGROUND) {
            ThreadPool.getInstance().release();
        }
    }

}
