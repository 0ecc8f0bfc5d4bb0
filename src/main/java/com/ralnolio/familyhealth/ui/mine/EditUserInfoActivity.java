/*
 * Edits either the nick name or the real name of the user, chosen by the channel name passed in,
 * starting from the current value in the "brief" extra. Saving trims the input, rejects empty text
 * and sends the value to the server. On success it updates the cached "user_info", posts an
 * UpdateUserInfoEvent, and returns the new value under KEY_BRIEF with RESULT_OK before closing.
 */
package com.ralnolio.familyhealth.ui.mine;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.UserInfo;
import com.ralnolio.familyhealth.mode.event.UpdateUserInfoEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.PreUtils;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改昵称或姓名（由 channelName 区分），保存后以 "brief" 返回新值
 */
public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {
    private EditText infoEdit;
    private ImageView clearButton;
    /**
     * Field label. It serves as the toolbar title and the hint text, and it decides which field is
     * edited.
     */
    private String channelName;
    private String brief;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_user_info;
    }

    @Override
    protected void initViews() {
        channelName = getIntent().getStringExtra(PersonalInfoActivity.KEY_CHANNEL_NAME);
        brief = getIntent().getStringExtra(PersonalInfoActivity.KEY_BRIEF);
        setupToolbar("", channelName, getString(R.string.mine_finish), true);
        infoEdit = findViewById(R.id.etUserInfo);
        clearButton = findViewById(R.id.ivClear);
        infoEdit.setHint(getString(R.string.mine_input_hint, channelName));
        if (!StringUtils.isEmpty(brief)) {
            infoEdit.setText(brief);
            // Puts the cursor after the existing text.
            infoEdit.setSelection(brief.length());
        }
    }

    @Override
    protected void initListeners() {
        clearButton.setOnClickListener(this);
        // The onClick switch relies on the toolbar's right view having the id tvRightContent.
        rightContentView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClear:
                infoEdit.setText("");
                break;
            case R.id.tvRightContent:
                save();
                break;
        }
    }

    private void save() {
        // The input is trimmed, so input of only spaces counts as empty and nothing is sent.
        final String value = infoEdit.getText().toString().trim();
        if (StringUtils.isEmpty(value)) {
            ToastUtils.show(getString(R.string.mine_input_hint, channelName));
            return;
        }
        // Any channel name other than the nickname string is treated as the real name.
        final boolean isNickName = getString(R.string.nickname).equals(channelName);
        // Exactly one of the two values is non-empty, and the other is passed as "".
        final String nickName = isNickName ? value : "";
        String userName = isNickName ? "" : value;
        showLoading();
        InterfaceAPI.getInstance().modifyUserInfo(nickName, userName, 0, "", 0, 0, "", null, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                hideLoading();
                // 更新缓存的个人信息
                UserInfo user = (UserInfo) PreUtils.getInstance().getObject("user_info");
                // The cache is updated only when a cached user exists.
                if (user != null) {
                    if (isNickName) {
                        user.setNickName(value);
                    } else {
                        user.setName(value);
                    }
                    PreUtils.getInstance().putObject("user_info", user);
                }
                ToastUtils.show(channelName + getString(R.string.modify_successfully));
                // The nick name passed here is empty when the real name was edited.
                EventBus.getDefault().post(new UpdateUserInfoEvent(null, nickName, "", 0));
                Intent data = new Intent();
                data.putExtra(PersonalInfoActivity.KEY_BRIEF, value);
                // The caller receives the trimmed value under KEY_BRIEF.
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onReqFailed(JsonResponse result, String errorMsg) {
                hideLoading();
                ToastUtils.show(errorMsg);
            }
        });
    }
}
