/*
 * Shows a searching screen that vibrates the connected bracelet and displays its signal strength.
 * After initData finds the bracelet connected, or a connect attempt ends either way, three Handler
 * loops start: an RSSI read every second, a vibration every 3 seconds and a connection check every
 * 5 seconds that triggers reconnects. Each loop re-sends its own message with what 0, so it keeps
 * running until onDestroy removes those messages. A toolbar icon opens a tips overlay laid over
 * the whole window.
 */
package com.ralnolio.familyhealth.ui.devices.bracelet.setting;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ginshell.ble.BLEInitCallback;
import com.ginshell.ble.BleRssiCallback;
import com.ginshell.sdk.ResultCallback;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.event.BlueToothEvent;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.base.BaseApplication;
import com.ralnolio.familyhealth.utils.DensityUtils;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.utils.SmartLog;
import com.ralnolio.familyhealth.utils.device.BraceletManager;
import com.ralnolio.familyhealth.widget.SignalView;

import org.greenrobot.eventbus.Subscribe;

public class BraceletSearchingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView searchIcon;
    private SignalView signalView;
    private TextView rssiText, tipsText, signalLabel;
    private ViewGroup tipsOverlay;
    /**
     * Volatile because onDestroy sets it while the connect callbacks read it, and those callbacks
     * may run on another thread.
     */
    private volatile boolean destroyed;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bracelet_searching;
    }

    @Override
    protected void initViews() {
        setupToolbar("", getResources().getString(R.string.searching), "", true);
        searchIcon = findViewById(R.id.ivMain);
        signalView = findViewById(R.id.signalView);
        rssiText = findViewById(R.id.tvSignal);
        tipsText = findViewById(R.id.tvTips);
        signalLabel = findViewById(R.id.tvSignalLabel);

        // The tips icon is 18dp on each side, converted to pixels for the toolbar's right view.
        int iconSize = DensityUtils.dp2px(this, 18.0F);
        ImageUtils.setRightDrawable(rightContentView, R.drawable.ic_bracelet_searching_tips, iconSize, iconSize);
        rightContentView.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
        // The searching drawable is loaded through Glide into the main icon, which lets it play if
        // it is animated.
        Glide.with(this).load(Integer.valueOf(R.drawable.ic_searching_bracelet)).into((searchIcon));
        BaseApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (BraceletManager.getInstance().isConnected()) {
                    scheduleRssiRead();
                    startKeepAlive();
                    scheduleConnectCheck();
                } else {
                    BraceletManager.getInstance().connect(BraceletManager.getInstance().getMac(), new BLEInitCallback() {
                        @Override
                        public void onSuccess() {
                            // Stops a late connect result from starting loops after onDestroy has
                            // already cleared their messages.
                            if (destroyed) {
                                return;
                            }
                            scheduleRssiRead();
                            startKeepAlive();
                            scheduleConnectCheck();
                        }

                        @Override
                        public boolean onFailure(int errorCode) {
                            if (destroyed) {
                                return false;
                            }
                            // A failed connect still starts the loops, so readRssi shows the
                            // failure tips and the 5-second check keeps calling reconnect.
                            scheduleRssiRead();
                            startKeepAlive();
                            scheduleConnectCheck();
                            return false;
                        }
                    });
                }
            }
        });
    }

    // Vibrates the bracelet every 3 seconds while searching
    private Handler keepAliveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                SmartLog.d("setVibrate");
                if (BraceletManager.getInstance().isConnected()) {
                    BraceletManager.getInstance().vibrate(new ResultCallback() {
                        @Override
                        public void onError(Throwable error) {
                        }

                        @Override
                        public void finished() {
                        }
                    });
                }
                keepAliveHandler.sendEmptyMessageDelayed(0, 3000);
            } catch (Exception e) {
                e.printStackTrace();
                showSearchFailure();
                SmartLog.e("setVibrate error");
                keepAliveHandler.sendEmptyMessageDelayed(0, 3000);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Each message triggers one RSSI request, and readRssi queues the next message itself.
     */
    private Handler rssiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            readRssi();
            super.handleMessage(msg);
        }
    };
    private Handler connectCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // ensureConnected is called inside the log string, and that call is what starts a
            // reconnect when the link is down. Dropping the log line would drop the reconnect.
            SmartLog.i("isConnect:" + ensureConnected());
            // Rescheduled after every check, connected or not, so reconnect attempts repeat every
            // 5 seconds.
            scheduleConnectCheck();
            super.handleMessage(msg);
        }
    };

    // Returns whether the bracelet is connected, starting a reconnect when it is not
    private boolean ensureConnected() {
        // A disconnected link returns false right after starting a reconnect, without waiting for
        // it to finish.
        if (!BraceletManager.getInstance().isConnected()) {
            BraceletManager.getInstance().reconnect();
            return false;
        }
        return true;
    }

    private void readRssi() {
        SmartLog.d("readRssi");
        try {
            if (BraceletManager.getInstance().isConnected()) {
                BraceletManager.getInstance().readRssi(new BleRssiCallback() {
                    @Override
                    public void onRssi(final int rssi) {
                        // The RSSI callback is posted to the main thread because it updates views.
                        BaseApplication.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                rssiText.setVisibility(View.VISIBLE);
                                signalView.setVisibility(View.VISIBLE);
                                signalLabel.setVisibility(View.VISIBLE);
                                rssiText.setText(rssi + "dpm");
                                SmartLog.v("dpm : " + rssi);
                                // For example, -65 shows strong with 4 bars, -95 shows weak with 1
                                // bar, and -80 shows normal with 3 bars. The bounds -70 and -90
                                // themselves fall in the normal band.
                                if (rssi > -70) {
                                    tipsText.setText(getString(R.string.searching_bracelet_signal_strong_tips));
                                    signalView.setSignalValue(4);
                                    signalLabel.setText(getString(R.string.signal_strong));
                                } else if (rssi < -90) {
                                    tipsText.setText(getString(R.string.searching_bracelet_signal_normal_tips));
                                    signalView.setSignalValue(1);
                                    signalLabel.setText(getString(R.string.signal_weak));
                                } else {
                                    tipsText.setText(getString(R.string.searching_bracelet_signal_normal_tips));
                                    signalView.setSignalValue(3);
                                    signalLabel.setText(getString(R.string.signal_normal));
                                }
                            }
                        });
                    }
                });
            } else {
                // While disconnected, the signal views are hidden and the search tips are shown,
                // but polling continues.
                showSearchFailure();
            }
            // The next read is queued 1 second after the request is sent, not after the reading
            // arrives.
            scheduleRssiRead();
        } catch (Exception e) {
            e.printStackTrace();
            showSearchFailure();
            SmartLog.e("setVibrate error");
            scheduleRssiRead();
        }
    }

    private void showSearchFailure() {
        tipsText.setVisibility(View.VISIBLE);
        tipsText.setText(getString(R.string.searching_bracelet_title));
        rssiText.setVisibility(View.GONE);
        signalView.setVisibility(View.GONE);
        signalLabel.setVisibility(View.GONE);
    }

    private void scheduleRssiRead() {
        SmartLog.v("startSearching");

        // Each call queues another message without clearing pending ones, so it should be called
        // once per loop start.
        rssiHandler.sendEmptyMessageDelayed(0, 1000);
    }

    private void cancelRssiRead() {
        rssiHandler.removeMessages(0);
    }

    private void startKeepAlive() {
        // Sent with no delay, so the first vibration happens right away and the 3-second spacing
        // applies after that.
        keepAliveHandler.sendEmptyMessage(0);
    }

    private void scheduleConnectCheck() {
        connectCheckHandler.sendEmptyMessageDelayed(0, 5000);
    }

    @Subscribe
    public void onBlueToothEvent(final BlueToothEvent event) {
    }

    /**
     * Clears pending keep-alive, RSSI and connection-check messages so those loops stop
     * rescheduling after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        keepAliveHandler.removeMessages(0);
        cancelRssiRead();
        connectCheckHandler.removeMessages(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRightContent:
                // The overlay is inflated once, on first use, and added to the decor view so it
                // covers the whole window including the toolbar; later taps only make it visible
                // again.
                if (tipsOverlay == null) {
                    ViewGroup root = (ViewGroup) getWindow().getDecorView();
                    tipsOverlay = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_bracelet_searching_tips, root, false);
                    // The overlay sends its clicks to this listener, so a tap on it reaches the
                    // switch below by its view id.
                    tipsOverlay.setOnClickListener(BraceletSearchingActivity.this);
                    root.addView(tipsOverlay);
                }
                tipsOverlay.setVisibility(View.VISIBLE);
                break;
            case R.id.vgCover:
                tipsOverlay.setVisibility(View.GONE);
                break;
        }
    }
}
