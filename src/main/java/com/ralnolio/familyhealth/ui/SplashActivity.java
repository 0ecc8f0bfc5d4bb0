/*
 * Decides where the app starts. A duplicate launcher start closes itself; otherwise, when a login
 * token exists and its last refresh is over 24 hours old, the token is refreshed first, and
 * nextPageRunnable is always posted with a one-second delay. That runnable shows the agreement
 * dialog until it is accepted, then opens the guide or loads an ad. A shown ad fades in over the
 * splash image and a three-second countdown opens NewMainActivity. Clicks on the ad or skip text
 * go through SingleClickAspect to handleClick, and onDestroy removes pending runnables.
 */
package com.ralnolio.familyhealth.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.AdBean;
import com.ralnolio.familyhealth.mode.LoginInfo;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.guide.GuideActivity;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.utils.JumpUtils;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.widget.dialog.AgreementDialog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Delay before nextPageRunnable runs, used both directly and after the token request finishes.
     */
    private long delayMillis = 1000;
    private ImageView splashImage;

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {
        // When the launcher starts this activity while its task already exists, it finishes at
        // once, so the running task is shown instead of a second splash.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        //判断当前是否验证通过，验证通过并且到达刷新token间隔时间，则想后台请求刷新token
        if (!StringUtils.isEmpty(preUtils.getString("token")) && shouldRefreshToken()) {
            refreshToken();
        } else {
            handler.postDelayed(nextPageRunnable, delayMillis);
        }

        // These lookups follow the post safely because the posted runnable runs only after
        // initViews returns, so adViewStub is set before showAd can use it.
        splashImage = findViewById(R.id.ivSplash);
        adViewStub = findViewById(R.id.viewStub);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Built once in the static block; onClick passes it to Factory.makeJP to describe each click.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("SplashActivity.java", SplashActivity.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.SplashActivity", "android.view.View", "v", "", "void"), 282);
    }

    @Override
    public void onClick(View v) {
        try {
            // The state order matters: ClickClosure.run reads index 0 as the activity, 1 as the
            // view and 2 as the join point. Whether handleClick runs is left to
            // SingleClickAspect.aroundClick.
            SingleClickAspect.aspectOf().aroundClick(new SplashActivity.ClickClosure(new Object[]{this, v, Factory.makeJP(clickJoinPoint, this, this, v)}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally; it rethrows the original Throwable, checked or
            // not, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    // 不声明受检异常而原样抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private Handler handler = new Handler();

    /**
     * 启动的延时任务
     */
    private Runnable nextPageRunnable = new Runnable() {
        @Override
        public void run() {
            // guideShown is read once per run and captured by the dialog listener below.
            boolean guideShown = preUtils.getBoolean("guide_page_show");
            boolean userAgree = preUtils.getBoolean("first_start");
            // "first_start" marks an accepted agreement. On a first launch both flags are false:
            // the dialog appears, and "yes" stores true and opens GuideActivity.
            if (userAgree) {
                //跳转到引导页面或者是广告页面
                if (guideShown) {
                    loadAd();
                } else {
                    navigateAndFinish(GuideActivity.class, null);
                }
            } else {
                AgreementDialog.create(SplashActivity.this, getString(R.string.dialog_login_agreemwnt_title),
                        getString(R.string.dialog_login_agreemwnt_content), getString(R.string.agree),
                        getString(R.string.exit_app), new AgreementDialog.onDialogListener() {
                            @Override
                            public void onYes() {
                                //同意协议
                                preUtils.putBoolean("first_start", true);
                                if (guideShown) {
                                    loadAd();
                                } else {
                                    navigateAndFinish(GuideActivity.class, null);
                                }
                            }

                            @Override
                            public void onNo() {
                                // Declining stores nothing, so the dialog appears again on the
                                // next launch.
                                finish();
                            }
                        }).show();
            }
        }
    };

    /**
     * 判断是否需要刷新token
     */
    private boolean shouldRefreshToken() {
        long nowTime = System.currentTimeMillis();
        long timeRefreshToken = preUtils.getLong("time_refresh_token");
        // Using the absolute gap means a clock moved backwards also triggers a refresh. Example:
        // last refresh 25 hours ago gives 90,000,000 ms, which is more than 86,400,000, so it
        // returns true.
        long delay = Math.abs(nowTime - timeRefreshToken);
        if (delay > refreshIntervalMillis) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 跳转到MainActic
     */
    private void openMainActivity() {
        navigateAndFinish(NewMainActivity.class, null);
    }

    //刷新间隔时间，24小时
    private int refreshIntervalMillis = 24 * 60 * 60 * 1000;

    /**
     * 刷新Token
     */
    private void refreshToken() {
        InterfaceAPI.getInstance().refreshToken(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                // The new token and its timestamp are saved before navigation continues, so a
                // restart within 24 hours skips the refresh.
                LoginInfo data = jsonResponse.getData(LoginInfo.class);
                preUtils.putString("token", data.getToken());
                preUtils.putLong("time_refresh_token", System.currentTimeMillis());
                handler.postDelayed(nextPageRunnable, delayMillis);
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errCode) {
                handler.postDelayed(nextPageRunnable, delayMillis);
            }
        });
    }

    /**
     * 读取广告信息
     */
    private void loadAd() {
        InterfaceAPI.getInstance().getAdInfo(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                final AdBean ad = jsonResponse.getData(new TypeToken<AdBean>() {
                });
                // With no image URL the ad step is skipped and the main screen opens.
                if (!TextUtils.isEmpty(ad.getImgUrl())) {
                    //显示广告图
                    ImageUtils.loadBitmap(SplashActivity.this, ad.getImgUrl(), new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            showAd(bitmap, ad);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // A failed image download falls back to the main screen instead of
                            // leaving the splash stuck.
                            super.onLoadFailed(errorDrawable);
                            skipAd();
                        }
                    });
                } else {
                    //直接进入app
                    skipAd();
                }
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errCode) {
                //直接进入app
                skipAd();
            }
        });
    }

    /**
     * 直接进入app
     */
    private void skipAd() {
        openMainActivity();
    }

    private TextView skipText;
    private ImageView flashImage;
    private ViewStub adViewStub;

    /**
     * 显示广告图
     */
    private void showAd(Bitmap miFlash, AdBean ad) {
        View successView = null;
        // A ViewStub can be inflated only once, so inflation, listeners and the ad tag happen only
        // on the first call.
        if (flashImage == null) {
            successView = adViewStub.inflate();
            flashImage = successView.findViewById(R.id.ivFlashing);
            skipText = successView.findViewById(R.id.tvSkip);
            flashImage.setOnClickListener(this);
            skipText.setOnClickListener(this);
            //点击时从tag读取广告信息
            flashImage.setTag(ad);
        }
        //执行透露动画
        crossFade(successView, splashImage);

        flashImage.setImageBitmap(miFlash);

        // The countdown starts only once an ad bitmap is shown.
        countdownHandler.postDelayed(countdownRunnable, countdownIntervalMillis);
    }

    /**
     * Each tick decrements first: 3 to 2 reposts, 2 to 1 reposts, and 1 to 0 opens the main
     * screen, about three seconds after the ad appears.
     */
    private int countdownSeconds = 3;//倒计时时间
    private int countdownIntervalMillis = 1000;//倒计时间隔

    // 渐变展示启动屏
    private void crossFade(View fadeIn, final View fadeOut) {
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.setDuration(300);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value runs from 0 to 1, so at 0.25 the ad is at alpha 0.25 and the
                // splash at 0.75.
                fadeIn.setAlpha((Float) animation.getAnimatedValue());
                fadeOut.setAlpha(1 - (Float) animation.getAnimatedValue());
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE at the end stops the faded-out splash from taking layout space.
                fadeOut.setVisibility(View.GONE);
            }
        });
        va.start();
    }

    private Handler countdownHandler = new Handler();

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds > 0) {
                countdownHandler.postDelayed(countdownRunnable, countdownIntervalMillis);
            } else {
                //结束
                openMainActivity();
                finish();
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both runnables stops a pending countdown or delayed start from navigating after
        // the activity is destroyed.
        countdownHandler.removeCallbacks(countdownRunnable);
        handler.removeCallbacks(nextPageRunnable);
    }


    final static void handleClick(SplashActivity splashActivity, View v, JoinPoint joinPoint) {
        int id = v.getId();
        // Skip opens the main screen; an ad click does so only when the ad has a non-empty link,
        // otherwise the click has no effect.
        if (id != R.id.ivFlashing) {
            if (id == R.id.tvSkip) {
                splashActivity.openMainActivity();
            }
        } else {
            //打开ad指示的链接
            AdBean tag = (AdBean) v.getTag();
            if (!StringUtils.isEmpty(tag.getAdUrl())) {
                splashActivity.openMainActivity();
                // The main screen is started before the ad target, which is then opened from the
                // same activity before it finishes.
                JumpUtils.jump(splashActivity, tag.getTitle(), tag.getAdUrl(), tag.getJumpType());
                splashActivity.finish();
            }
        }
    }


    /**
     * Carries the click state; run unpacks it and calls handleClick, always returning null.
     */
    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            SplashActivity.handleClick((SplashActivity) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}
