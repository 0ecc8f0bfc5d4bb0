package com.ralnolio.familyhealth.ui.mine.familyCircle;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

/**
 * Confirmation callback for leaving a family. Only onYes sends a request.
 */
class MyFamilyCircleActivity$2$1 implements TipsDialog.onDialogListener {
    final MyFamilyCircleActivity$2 parent;

    MyFamilyCircleActivity$2$1(MyFamilyCircleActivity$2 parent) {
        this.parent = parent;
    }

    @Override
    public void onYes() {
        InterfaceAPI.getInstance().quitFamily(parent.info.getFamilyId(), new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                ToastUtils.show(parent.activity.getString(R.string.quit_succeed));
                // After a successful quit, this row's family object is removed and the whole list
                // redrawn. On failure the list stays as it is and the server message is shown.
                parent.activity.items.remove(parent.info);
                parent.activity.adapter.notifyDataSetChanged();
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errMsg) {
                ToastUtils.show(errMsg);
            }
        });
    }

    @Override
    public void onNo() {
    }
}
