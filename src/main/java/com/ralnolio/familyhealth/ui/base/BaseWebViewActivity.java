/*
 * Shows a web page or raw HTML in a WebView and connects it to the app's native screens. initData
 * reads the URL and title from the intent extras and can append the login token. initWebView then
 * configures the view, installs the page and chrome clients and the bridge object named android,
 * and loads the content. Page JavaScript calls the bridge to open order, chat, cart or login
 * screens, to share, to dial or to read the token, and results leave through activity navigation
 * or EventBus events. The static start, buildIntent and appendToken helpers build launch intents,
 * while login changes, resume/pause and reload events drive the loaded page again.
 */
package com.ralnolio.familyhealth.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.ConfirmOrderInfo;
import com.ralnolio.familyhealth.mode.ReceiveAddrInfo;
import com.ralnolio.familyhealth.mode.event.ReceiveAddrEvent;
import com.ralnolio.familyhealth.mode.event.ReloadWebViewUrl;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.enums.StateCode;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.ui.order.ConfirmOrderActivity;
import com.ralnolio.familyhealth.ui.shop.ShoppingCartActivity;
import com.ralnolio.familyhealth.utils.JsonUtil;
import com.ralnolio.familyhealth.utils.LogoutUtils;
import com.ralnolio.familyhealth.utils.PreUtils;
import com.ralnolio.familyhealth.utils.SmartLog;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.utils.ValidateUtil;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 具有基本功能的Webview基类
 */
public class BaseWebViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key for the page address. A value that does not start with http is rendered as HTML
     * markup instead of being loaded as a URL.
     */
    public final static String EXTRA_URL = "url";
    public final static String EXTRA_CHANNEL_NAME = "channelName";

    /**
     * Package-private so ErrorRetryListener can reload it from outside this class.
     */
    WebView webView;
    private String url;
    private String channelName;
    private boolean needsReload;
    /**
     * Written on the UI thread as each page starts and read by getTokenService on the JavaScript
     * bridge thread, hence volatile.
     */
    private volatile String currentPageUrl;
    private Gson gson;
    /**
     * Overlay shown by showErrorView when there is no network; tapping it reloads the page and
     * hides the overlay again.
     */
    private View errorView;
    /**
     * Shows the loading indicator from the start of each page load until it finishes, skipping
     * both calls once the activity is finishing.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (!isFinishing())
                hideLoading();
            super.onPageFinished(view, url);
            // A page can finish loading while the device is offline, so connectivity is checked
            // again here and the error overlay is shown if needed.
            if (!isNetworkAvailable(BaseWebViewActivity.this)) {
                showErrorView();
            }
            SmartLog.debug("onPageFinished url:" + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records every page as it starts, including in-page navigations, so getTokenService
            // compares against the page actually being shown.
            currentPageUrl = url;
            if (!isFinishing())
                showLoading();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL containing "tel:" opens the dialer instead of loading, and returning true
            // stops the WebView from navigating to it.
            if (!StringUtils.isEmpty(url))
                if (url.contains("tel:")) {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(dialIntent);
                    return true;
                }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Clears the toolbar title when a load fails.
            setupToolbar("", "", "", true);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error aborts that load instead of proceeding.
            handler.cancel();
        }
    };
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if ((!title.startsWith("http") || !title.startsWith("https")) && !BaseWebViewActivity.this.url.contains(title) && !"网页无法打开".equals(title))
                setupToolbar("", title, "", true);
            setupToolbar("", channelName, "", true);
            // Reattaches this activity's click handling to the left toolbar button after each
            // title update.
            leftContentView.setOnClickListener(BaseWebViewActivity.this);
        }
    };

    /**
     * Set in onPause and cleared in onResume, so the page's onResume() script runs only after a
     * real pause, not on first launch.
     */
    boolean paused = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_web_view;
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    protected void initData() {
        gson = new Gson();
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString(EXTRA_URL);
        // Only callers that put isNeedToken=true in the extras get the token added here;
        // buildIntent has already added it to the URL it stores.
        if(bundle.getBoolean("isNeedToken", false)){
            url = appendToken(url);
        }
        channelName = bundle.getString(EXTRA_CHANNEL_NAME);
        setupToolbar("", channelName, "", true);
        webView = findViewById(R.id.web_view);
        errorView = findViewById(R.id.error_replay);
        initWebView();
    }

    @Override
    protected void initListeners() {
        leftContentView.setOnClickListener(this);
    }

    @Override
    protected void afterInit() {
    }

    /**
     * @param url 如果想带token，请传完整的url地址，不用再执行appendToken方法
     */
    public static void start(Context activity, String url, String channelName) {
        Intent intent = buildIntent(activity, url, channelName);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Returns null for an empty URL, so start quietly does nothing. NEW_TASK lets a non-activity
     * context launch the screen.
     */
    public static Intent buildIntent(Context context, String url, String channelName) {
        if (StringUtils.isEmpty(url))
            return null;
        // Holds the URL with the token appended, not a flag; it is appended here whenever the user
        // is logged in.
        String isNeedToken = appendToken(url);
        Intent intent = new Intent(context, BaseWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URL, isNeedToken);
        bundle.putString(EXTRA_CHANNEL_NAME, channelName);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static String appendToken(String url) {
        if (isLoggedIn()) {
            Uri uri = Uri.parse(url);
            String token = PreUtils.getInstance().getString("token");
            // Leaves the URL unchanged when it already has a token parameter or no token is
            // stored, so repeated calls never add a second one.
            if (TextUtils.isEmpty(uri.getQueryParameter("token")) && !TextUtils.isEmpty(token)) {
                if (uri.toString().contains("?")) {
                    url = url + "&token=" + token;
                } else {
                    url = url + "?token=" + token;
                }
            }
        }
        return url;
    }

    @Override
    public void onBackPressed() {
        // Walks back through the page's own history first; the activity closes only when there is
        // nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Leaving the address-management page without choosing posts an empty address so
            // listeners waiting for a result still get one.
            if (url.contains("order/#/addressManage")) {
                EventBus.getDefault().post(new ReceiveAddrEvent(""));
            }
            finish();
        }
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The appended marker lets page scripts detect that they are running inside this app.
        settings.setUserAgentString(settings.getUserAgentString() + "ybfamilyhealth");
        //设置支持缩放
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        //隐藏默认缩放控件
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //HTML5的存储 不开启没有数据存储
        //开启DOM storage API功能
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);//是网站获取用户地理位置
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setTextZoom(100);
        settings.setAppCacheEnabled(false);
        // Exposes AndroidtoJs to page scripts as the global object "android".
        webView.addJavascriptInterface(new AndroidtoJs(), "android");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //禁止https页面加载http内容
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // The http prefix check also covers https; anything else, including null, goes to the HTML
        // branch.
        if (!StringUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"))) {
            currentPageUrl = url;
            webView.loadUrl(url);
        } else {
            settings.setTextSize(WebSettings.TextSize.LARGEST);
            // Treats the url value itself as HTML markup with no base URL, shown at the largest
            // text size.
            webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        }
        // Checked once after starting the load; onPageFinished checks again for each page.
        if (!isNetworkAvailable(this)) {
            showErrorView();
        }
    }


    private void showErrorView() {
        setupToolbar("", "", "", true);
        errorView.setVisibility(View.VISIBLE);

        // A fresh retry listener is attached each time the overlay is shown.
        errorView.setOnClickListener(new ErrorRetryListener(this));
    }

    /**
     * Methods called from page JavaScript. WebView runs them off the UI thread, so UI work is
     * wrapped in runOnUiThread or posted to a view. lastResponse keeps the most recently parsed
     * envelope and is shared by every call.
     */
    public class AndroidtoJs {
        JsonResponse lastResponse = null;

        /**
         * 确认订单；(商城)
         */
        @JavascriptInterface
        public void confirmOrder(final String json) {
            // Stops here if the user is not logged in and leaves the redirect to the base class's
            // login check.
            if (!checkLoginOrRedirect())
                return;
            if (StringUtils.isEmpty(json))
                return;
            lastResponse = gson.fromJson(json, JsonResponse.class);
            // The typed data is taken out of the envelope and serialized back to JSON because
            // ConfirmOrderActivity receives it as a string extra.
            ConfirmOrderInfo info = lastResponse.getData(ConfirmOrderInfo.class);
            if (!StringUtils.isEmpty(json)) {
                Bundle bundle = new Bundle();
                bundle.putString(ConfirmOrderActivity.EXTRA_CONFIRM_ORDER_INFO, JsonUtil.toJson(info));
                navigateTo(ConfirmOrderActivity.class, bundle);
            }
        }

        /**
         * 回传收获地址(商城)
         */
        @JavascriptInterface
        public void receiveAddress(String json) {
            if (StringUtils.isEmpty(json))
                return;
            lastResponse = gson.fromJson(json, JsonResponse.class);
            ReceiveAddrInfo info = lastResponse.getData(ReceiveAddrInfo.class);
            if (!StringUtils.isEmpty(json)) {
                // Sends the chosen address to whoever is waiting, then closes this page.
                EventBus.getDefault().post(new ReceiveAddrEvent(JsonUtil.toJson(info)));
                finish();
            }
        }

        /**
         * 服务购买(商城)
         */
        @JavascriptInterface
        public void buyService(String json) {
            // Unlike confirmOrder, purchases go ahead without a login check.
            if (StringUtils.isEmpty(json))
                return;
            lastResponse = gson.fromJson(json, JsonResponse.class);
            ConfirmOrderInfo info = lastResponse.getData(ConfirmOrderInfo.class);
            if (!StringUtils.isEmpty(json)) {
                Bundle bundle = new Bundle();
                bundle.putString(ConfirmOrderActivity.EXTRA_CONFIRM_ORDER_INFO, JsonUtil.toJson(info));
                navigateTo(ConfirmOrderActivity.class, bundle);
            }
        }

        /**
         * 跳转沟通栏
         */
        @JavascriptInterface
        public void contactService(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!checkLoginOrRedirect())
                        return;

                    lastResponse = gson.fromJson(json, JsonResponse.class);
                    // The envelope's data here is the chat account ID as a plain string.
                    String userAccid = lastResponse.getData();
                    MyP2PMessageActivity.start(BaseWebViewActivity.this, userAccid, NimUIKitImpl.commonP2PSessionCustomization, null);
                }
            });
        }

        /**
         * 跳转沟通栏，有方案标题时先发送方案
         */
        @JavascriptInterface
        public void contactService150(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!checkLoginOrRedirect())
                        return;
                    lastResponse = gson.fromJson(json, JsonResponse.class);
                    // Expected keys are imId, schemeTitle, schemeDesc, schemeUrl and brmName;
                    // missing keys read as null.
                    HashMap<String, String> datas = lastResponse.getData(HashMap.class);
                    String userAccid = datas.get("imId");
                    String schemeTitle = datas.get("schemeTitle");
                    String schemeDesc = datas.get("schemeDesc");
                    String schemeUrl = datas.get("schemeUrl");
                    String brmName = datas.get("brmName");
                    // The scheme is sent before the chat opens, so it already appears when the
                    // conversation is shown.
                    if(ValidateUtil.isNotEmpty((Object) schemeTitle)){
                        MyP2PMessageActivity.sendFangAn(userAccid, schemeTitle, schemeDesc, schemeUrl, brmName);
                    }
                    MyP2PMessageActivity.start(BaseWebViewActivity.this, userAccid, NimUIKitImpl.commonP2PSessionCustomization, null);
                }
            });
        }

        /**
         * 拨打电话
         */
        @JavascriptInterface
        public void telPhone(String json) {
            // Parsing runs on the bridge thread; only the dialog is built on the UI thread.
            lastResponse = gson.fromJson(json, JsonResponse.class);
            final String phone = lastResponse.getData();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TipsDialog.create(BaseWebViewActivity.this, getString(R.string.call_out), phone,
                            getString(R.string.call), getString(R.string.cancel), new TipsDialog.onDialogListener() {
                                @Override
                                public void onYes() {
                                    // The dialog still opens for an empty number, and confirming
                                    // then shows a toast instead of dialing.
                                    if (StringUtils.isEmpty(phone)) {
                                        ToastUtils.showShort("暂未提供电话号码");
                                        return;
                                    }
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                                    startActivity(intent);
                                }

                                @Override
                                public void onNo() {
                                }
                            }).show();
                }
            });
        }

        /**
         * app登出
         */
        @JavascriptInterface
        public void logout(String json) {
            lastResponse = gson.fromJson(json, JsonResponse.class);
            // The data field holds a second envelope whose code decides the outcome.
            JsonResponse jsonResponse = lastResponse.getData(JsonResponse.class);
            // Only codes C001 and C003 log the user out; any other code is ignored.
            if (jsonResponse.getCode().equals(StateCode.C001.getStatus()) || jsonResponse.getCode().equals(StateCode.C003.getStatus())) {
                ToastUtils.showLong(jsonResponse.getMsg());
                LogoutUtils.logout(BaseWebViewActivity.this);
            }
        }

        /**
         * 分享
         *
         * @param json {
         *             pageUrl:'',
         *             shareUrl: '', //分享的H5链接
         *             type: 1, //分享类型  1 是分享的链接
         *             title: '标题',
         *             image: '',
         *             brief:'简介' //分享简介
         *             }
         */
        @JavascriptInterface
        public void share(String json) {
            lastResponse = gson.fromJson(json, JsonResponse.class);
            final HashMap data = lastResponse.getData(HashMap.class);
            // Gson reads numbers in an untyped map as Double, so type 1 arrives as 1.0 and is
            // converted before comparing.
            if (1 == ((Double) data.get("type")).intValue()) { // 链接分享
                // Posting to shareView moves the visibility change onto the UI thread.
                shareView.post(new ShareRunnable(BaseWebViewActivity.this, data));
            }
        }

        /**
         * 跳转至购物车
         */
        @JavascriptInterface
        public void shoppingCartService(String json) {
            ShoppingCartActivity.start(BaseWebViewActivity.this);
        }

        /**
         * 获取token
         */
        @JavascriptInterface
        public String getTokenService(String json) {
            String host = Uri.parse(BaseWebViewActivity.this.url).getHost();
            String page = currentPageUrl;
            if (host == null || page == null || !host.equals(Uri.parse(page).getHost())) {
                return null;
            }
            return PreUtils.getInstance().getString("token");
        }

        /**
         * 跳转登录
         */
        @JavascriptInterface
        public void jumpLoginService(String json) {
            checkLoginOrRedirect();
        }

        /**
         * 任务点击事件
         */
        @JavascriptInterface
        public void postTaskEvent(String json) {
            try {
                lastResponse = gson.fromJson(json, JsonResponse.class);
                // The TypeToken gives Gson the generic type, so the map values are Integer instead
                // of Double.
                HashMap<String, Integer> map = lastResponse.getData(new TypeToken<HashMap<String, Integer>>() {
                });
                // A missing eventId unboxes null and throws, which the catch below turns into a
                // toast.
                int eventId = map.get("eventId");
                if (isLoggedIn()) {
                    taskSuccessTip.fetchTask(eventId);
                }
            } catch (Exception e) {
                // Any failure, including bad JSON, shows the same short error toast.
                ToastUtils.showShort("调用异常");
            }
        }
    }

    @Override
    public void onClick(View v) {
        /**
         * 防止快速点击
         */
        switch (v.getId()) {
            // The left toolbar button closes the screen at once and skips the page history that
            // onBackPressed walks through.
            case R.id.tvLeftContent:
                if (url.contains("order/#/addressManage")) {
                    EventBus.getDefault().post(new ReceiveAddrEvent(""));
                }
                finish();
                break;
        }
    }

    @Subscribe
    public void onReloadWebViewUrl(ReloadWebViewUrl event) {
        // Reloads the current page when a ReloadWebViewUrl event arrives.
        webView.reload();
    }

    /**
     * Returns false when the context is null or there is no active network.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null) {
                isAvailable = networkInfo.isAvailable();

            }
        }
        return isAvailable;
    }

    @Override
    protected void onLoginStatusChanged(boolean loggedIn) {
        if (loggedIn) {
            // After login the token is added to the stored URL and the page is loaded with it; it
            // is reloaded once more 500 ms later.
            url = appendToken(url);
            currentPageUrl = url;
            webView.loadUrl(url);
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseWebViewActivity.this.webView.reload();
                }
            }, 500);

        }
        SmartLog.info("onLoginStatus");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            // Calls the page's global onResume() function, if the page defines one.
            webView.loadUrl("javascript:onResume()");
        }
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells the page it is going to the background through its global onPause() function.
        webView.loadUrl("javascript:onPause()");
        paused = true;
    }
}
