package com.ralnolio.familyhealth.ui.home;

import com.ralnolio.familyhealth.utils.TimeUtils;
import com.ralnolio.familyhealth.widget.CalendarView;
import com.ralnolio.familyhealth.widget.dialog.CalendarDialog;

class BraceletStepNumActivity$4 implements CalendarDialog.OnSelectListener {
    final BraceletStepNumActivity val$activity;

    BraceletStepNumActivity$4(BraceletStepNumActivity activity) {
        this.val$activity = activity;
    }

    @Override
    public void onSelect(CalendarView.DateEntity dateEntity) {
        // Kept so the next calendar opens on this day.
        this.val$activity.selectedDate = dateEntity.millis;
        this.val$activity.todayText.setText(dateEntity.date);

        // One loading indicator covers both requests below; whichever finishes first hides it.
        this.val$activity.showLoading();
        this.val$activity.loadWeekRecords(this.val$activity.userId, dateEntity.date);
        //只显示选中的指定日期的记录
        this.val$activity.loadRecordByDate(this.val$activity.userId, TimeUtils.formatDate(dateEntity.millis));
    }
}
