/*
 * Confirm/cancel callback of the remove-member dialog. Yes sends removeFamilyMember with the bound
 * user's id. On success it removes that user from FamilySetActivity's items, refreshes the adapter
 * and posts a FamilyCircleEvent; failures only show the error.
 */
package com.ralnolio.familyhealth.ui.mine.familyCircle;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.event.FamilyCircleEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import org.greenrobot.eventbus.EventBus;

class RemoveMemberListener implements TipsDialog.onDialogListener{

    final RemoveMemberClickListener clickListener;

    RemoveMemberListener(RemoveMemberClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onYes() {
        InterfaceAPI.getInstance().removeFamilyMember(clickListener.user.getId(), new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                ToastUtils.show(clickListener.activity.getString(R.string.remove_succeed));
                // List.remove drops the first element equal to the bound user, so the list shrinks
                // by one, or stays the same if the user is already gone.
                clickListener.activity.items.remove(clickListener.user);
                clickListener.activity.adapter.notifyDataSetChanged();
                // The event is posted after the local list is updated, so subscribers see the
                // removal already reflected on this screen.
                EventBus.getDefault().post(new FamilyCircleEvent());
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errorMsg) {
                ToastUtils.show(errorMsg);
            }
        });
    }

    @Override
    public void onNo() {

    }
}
