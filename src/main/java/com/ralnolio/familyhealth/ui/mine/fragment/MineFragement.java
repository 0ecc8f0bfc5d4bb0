/*
 * Drives the "Mine" tab. It shows a user header taken first from the cached "user_info" and then
 * from the server, plus a grid menu and a list menu filled from getMineInfo. refresh runs both
 * loads, running the user load only when logged in. The fragment stays registered on EventBus from
 * onCreate to onDestroy, so a login event reruns refresh and a user info event patches the nick
 * name or portrait in place. Showing the tab again after it was hidden reloads only the menus.
 */
package com.ralnolio.familyhealth.ui.mine.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.MineInfoList;
import com.ralnolio.familyhealth.mode.UserInfo;
import com.ralnolio.familyhealth.mode.event.LoginEvent;
import com.ralnolio.familyhealth.mode.event.UpdateUserInfoEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseFragment;
import com.ralnolio.familyhealth.ui.mine.PersonalInfoActivity;
import com.ralnolio.familyhealth.ui.mine.adapter.MineGridInfoAdapter;
import com.ralnolio.familyhealth.ui.mine.adapter.MineMenuListAdapter;
import com.ralnolio.familyhealth.utils.PreUtils;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

/**
 * 主页面“我的”标签：用户信息、宫格菜单、列表菜单
 * 菜单数据来自服务端（getMineInfo），登录、退出、修改个人信息后刷新
 */
public class MineFragement extends BaseFragment implements View.OnClickListener {
    /**
     * 宫格菜单列数
     */
    private static final int GRID_COLUMNS = 4;

    private View userInfoLayout;
    private CircleImageView portraitView;
    private TextView nickNameView;
    private TextView phoneView;
    private MineGridInfoAdapter gridAdapter;
    private MineMenuListAdapter menuAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration outlives the view, so the event handlers check rootView before touching any
        // views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView(View view) {
        userInfoLayout = view.findViewById(R.id.rlMineUser);
        portraitView = view.findViewById(R.id.ivMinePortrait);
        nickNameView = view.findViewById(R.id.tvMineNickName);
        phoneView = view.findViewById(R.id.tvMinePhone);

        RecyclerView gridView = view.findViewById(R.id.rvMineGrid);
        gridView.setLayoutManager(new GridLayoutManager(getActivity(), GRID_COLUMNS));
        // Nested scrolling is off so the list scrolls with its parent rather than on its own.
        gridView.setNestedScrollingEnabled(false);
        // Starts empty, and loadMineInfo supplies the items.
        gridAdapter = new MineGridInfoAdapter(this, new ArrayList<MineInfoList.MenuGridInfos>());
        gridView.setAdapter(gridAdapter);

        RecyclerView menuView = view.findViewById(R.id.rvMineMenu);
        menuView.setLayoutManager(new LinearLayoutManager(getActivity()));
        menuView.setNestedScrollingEnabled(false);
        menuAdapter = new MineMenuListAdapter(this, new ArrayList<MineInfoList.MenuListInfos>());
        menuView.setAdapter(menuAdapter);
    }

    @Override
    protected void initData() {
        refresh();
    }

    @Override
    protected void initListener() {
        userInfoLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Nothing opens unless checkLogin returns true.
        if (v.getId() == R.id.rlMineUser && checkLogin()) {
            startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
        }
    }

    /**
     * 切回本标签时刷新红点等菜单数据
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // rootView is null before the view exists, when there is nothing to fill yet.
        if (!hidden && rootView != null) {
            loadMineInfo();
        }
    }

    private void refresh() {
        // The cache goes first so the header shows at once, before the server values arrive. The
        // menus load whether or not the user is logged in.
        showUser((UserInfo) PreUtils.getInstance().getObject("user_info"));
        loadMineInfo();
        if (isLogin()) {
            loadUserInfo();
        }
    }

    /**
     * 宫格、列表菜单及客服会话 id
     */
    private void loadMineInfo() {
        InterfaceAPI.getInstance().getMineInfo(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                MineInfoList info = result.getData(MineInfoList.class);
                // The response may arrive after the fragment has left its activity, and isAdded
                // stops it from touching views then.
                if (info == null || !isAdded()) {
                    return;
                }
                // A null list keeps the menu that is already shown.
                if (info.getMenuGridInfos() != null) {
                    gridAdapter.setMenuInfos(info.getMenuGridInfos());
                }
                if (info.getMenuListInfos() != null) {
                    menuAdapter.updateMenus(info.getMenuListInfos(), info.getSessionId());
                }
            }

            @Override
            public void onReqFailed(JsonResponse result, String errorMsg) {
                ToastUtils.show(errorMsg);
            }
        });
    }

    /**
     * 个人信息，取到后更新缓存 "user_info"
     */
    private void loadUserInfo() {
        InterfaceAPI.getInstance().getUserInfo(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                UserInfo user = result.getData(UserInfo.class);
                // The cache is written even when the fragment is no longer added.
                PreUtils.getInstance().putObject("user_info", user);
                // Login is checked again because the user may have logged out while the request
                // ran.
                if (isAdded() && isLogin()) {
                    showUser(user);
                }
            }

            @Override
            public void onReqFailed(JsonResponse result, String errorMsg) {
            }
        });
    }

    /**
     * 未登录或没有个人信息时显示默认头像和“登录/注册”
     */
    private void showUser(UserInfo user) {
        // When logged out, the default portrait shows with the login prompts. When logged in but
        // without user info, the default portrait shows with blank texts.
        if (!isLogin() || user == null) {
            portraitView.setImageResource(R.drawable.ic_portrait_default);
            nickNameView.setText(isLogin() ? "" : getString(R.string.mine_login_register));
            phoneView.setText(isLogin() ? "" : getString(R.string.mine_login_hint));
            return;
        }
        if (StringUtils.isEmpty(user.getPortraitUrl())) {
            portraitView.setImageResource(R.drawable.ic_portrait_default);
        } else {
            Glide.with(this).load(user.getPortraitUrl()).into(portraitView);
        }
        // An empty nick name shows the placeholder string.
        nickNameView.setText(StringUtils.isEmpty(user.getNickName()) ? getString(R.string.mine_no_nickname) : user.getNickName());
        phoneView.setText(user.getMobile());
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        if (rootView != null) {
            refresh();
        }
    }

    /**
     * 个人信息页修改后：只更新带值的昵称、头像
     */
    @Subscribe
    public void onUpdateUserInfo(UpdateUserInfoEvent event) {
        if (rootView == null) {
            return;
        }
        // Only a non-empty nick name and a non-null portrait file change the header; anything else
        // is left as shown.
        if (!StringUtils.isEmpty(event.nickName)) {
            nickNameView.setText(event.nickName);
        }
        if (event.portrait != null) {
            // The portrait is shown from the local file, not reloaded from the server.
            portraitView.setImageURI(Uri.fromFile(event.portrait));
        }
    }
}
