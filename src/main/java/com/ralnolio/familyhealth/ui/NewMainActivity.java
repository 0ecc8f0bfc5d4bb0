/*
 * Hosts the four bottom tabs in one container, keeping each tab's fragment once it is created and
 * only hiding or showing it on a switch. Every tab change goes through the radio group: selectTab
 * checks a button, the listener maps its id to an index, and showTab swaps the fragments. An index
 * can come from three places: the default first tab, the launching or newer intent's index extra,
 * or a sticky tag string on EventBus. BaseActivity registers for those events only after the views
 * exist.
 */
package com.ralnolio.familyhealth.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.guide.NoviceGuidePageActivity;
import com.ralnolio.familyhealth.ui.home.fragment.HomeFragment;
import com.ralnolio.familyhealth.ui.message.activity.HomeMessageFragment;
import com.ralnolio.familyhealth.ui.mine.fragment.MineFragement;
import com.ralnolio.familyhealth.ui.recommend.fragment.RecommendFragment;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页面：首页、推荐、消息、我的 四个标签
 * 其他页面通过 postTagEvent 切换标签，启动时可带 index 指定标签、is_show_tips 显示新手引导
 */
public class NewMainActivity extends BaseActivity {
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_SHOW_TIPS = "is_show_tips";
    /**
     * Serves as both the fragment tags and the strings postTagEvent accepts. Position i matches
     * TAB_IDS[i] and case i of createFragment.
     */
    static final String[] TAGS = {"home", "recommend", "message", "mine"};
    private static final int[] TAB_IDS = {R.id.rbHome, R.id.rbRecommend, R.id.rbMessage, R.id.rbMine};

    private RadioGroup tabGroup;
    /**
     * -1 means no tab is shown yet, so the first showTab has nothing to hide.
     */
    private int currentIndex = -1;

    /**
     * 切换主页面标签；主页面尚未打开时，打开后生效
     */
    public static void postTagEvent(String tag) {
        // Any String posted sticky reaches onTagEvent, which ignores strings that are not in TAGS.
        EventBus.getDefault().postSticky(tag);
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        tabGroup = findViewById(R.id.rgMainTabs);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids outside TAB_IDS select nothing, such as the -1 the group reports when it is
                // cleared.
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        showTab(i);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        if (currentIndex < 0) {
            // check() fires the listener above, so checking rbHome ends in showTab(0).
            selectTab(0);
        }
        // Runs after the default so an index extra overrides it. Index 2 opens the message tab; 4
        // or -1 leave home selected.
        handleIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a video of this screen's tabs plays on; another page's may be the one paused.
        Object playing = GSYVideoManager.instance().listener();
        if (playing instanceof View && ((View) playing).getContext() == this) {
            GSYVideoManager.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newer intent so later getIntent calls see it rather than the one that created
        // the screen.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        int index = intent.getIntExtra(EXTRA_INDEX, -1);
        if (index >= 0 && index < TAGS.length) {
            selectTab(index);
        }
        if (intent.getBooleanExtra(EXTRA_SHOW_TIPS, false)) {
            navigateTo(NoviceGuidePageActivity.class, null);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTagEvent(String tag) {
        // Removing the sticky copy keeps the same tag from being replayed to the next subscriber
        // that registers.
        EventBus.getDefault().removeStickyEvent(tag);
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equals(tag)) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        tabGroup.check(TAB_IDS[index]);
    }

    private void showTab(int index) {
        if (index == currentIndex) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentIndex >= 0) {
            Fragment current = getSupportFragmentManager().findFragmentByTag(TAGS[currentIndex]);
            if (current != null) {
                transaction.hide(current);
            }
        }
        // A fragment found by tag is reused with its state intact; the fragment manager also
        // restores tagged fragments after recreation.
        Fragment target = getSupportFragmentManager().findFragmentByTag(TAGS[index]);
        if (target == null) {
            transaction.add(R.id.main_container, createFragment(index), TAGS[index]);
        } else {
            transaction.show(target);
        }
        // Committing synchronously makes an added fragment findable by tag on the very next
        // switch. The state-loss variant lets a switch from an intent or event go through even
        // after state was saved.
        transaction.commitNowAllowingStateLoss();
        currentIndex = index;
    }

    /**
     * 各标签的页面，由引入该页面的改动接入
     */
    private Fragment createFragment(int index) {
        switch (index) {
            case 0:
                return HomeFragment.newInstance();
            case 1:
                return RecommendFragment.newInstance();
            case 2:
                return new HomeMessageFragment();
            case 3:
                return new MineFragement();
            default:
                // Not reached by the callers, which pass only 0 to 3.
                return new Fragment();
        }
    }
}
