/*
 * Shows one user's heart-rate history as a paged list grouped by day, with a header card for the
 * newest reading. requestHeartRates fetches one page of day records. convertRecords flattens them
 * into the shared items list: a day title row of type 1, followed by that day's readings. The
 * adapter picks the title or reading layout from each row's type. Page 1 replaces items and
 * refills the header, later pages append, and an empty later page ends paging.
 */
package com.ralnolio.familyhealth.ui.home;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.HeartRateRecordBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseRecyclerActivity;
import com.ralnolio.familyhealth.utils.TimeUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BraceletHeartActivity extends BaseRecyclerActivity<HeartRateRecordBean.ListBean> {
    /**
     * Read from the "user_id" intent extra, defaulting to 0, and sent with every page request.
     */
    private int userId;
    private View headerView;
    private TextView headerTimeView;
    private TextView headerNumView;

    @Override
    protected void initViews() {
        userId = getIntent().getExtras().getInt("user_id", 0);
        super.initViews();
        setupToolbar("", getString(R.string.heart_rate), "", true);
        // Inflated with no parent, so it has no layout params of its own; the next lines give it
        // full width and content height before it becomes the list header.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_bracelet_heart_rate_header, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(params);
        // Starts hidden. Every page-1 load fills the header and shows it; later pages fill it only
        // while it is still hidden.
        headerView.setVisibility(View.GONE);
        headerTimeView = headerView.findViewById(R.id.tvTime);
        headerNumView = headerView.findViewById(R.id.tvNum);
        recyclerView.addHeaderView(headerView);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reading rows and day title rows use different holders, so the bind step follows the
        // holder class built in createViewHolder(view, viewType).
        if (holder instanceof ViewHolder) {
            bindItemViewHolder(holder, position);
        } else if (holder instanceof TitleViewHolder) {
            bindTitleViewHolder(holder, position);
        }
    }

    private void bindTitleViewHolder(RecyclerView.ViewHolder holder, int position) {
        TitleViewHolder vh = (TitleViewHolder) holder;
        HeartRateRecordBean.ListBean bean = items.get(position);
        vh.titleView.setText(bean.getShowTimeText());
    }

    private void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        HeartRateRecordBean.ListBean bean = items.get(position);
        vh.timeView.setText(bean.getShowTimeText());
        vh.statusView.setText(bean.getResult());
        // A result type below 3, above 3 and exactly 3 each get their own status color; the number
        // is used as the server sends it.
        if (bean.getResultType() < 3) {
            vh.statusView.setTextColor(getResources().getColor(R.color.color_FF6944));
        } else if (bean.getResultType() > 3) {
            vh.statusView.setTextColor(getResources().getColor(R.color.color_FF2019));

        } else {
            vh.statusView.setTextColor(getResources().getColor(R.color.color_333333));

        }
        // The count is formatted into the home heart-rate string, then everything after the digits
        // shrinks to 67% and turns grey. For 72 the span runs from index 2 to the end, so this
        // relies on the format string starting with the number.
        String text = getString(R.string.heart_rate_home_format, "" + bean.getNums());
        setSpanText(vh.numView, text, 0.67f, String.valueOf(bean.getNums()).length(), text.length());
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        // Type 1 marks the day title rows built in convertRecords; every other type gets a reading
        // holder.
        if (viewType == 1) {
            return new TitleViewHolder(view);
        }
        return new ViewHolder(view);
    }

    @Override
    protected int getItemViewType2(int position) {
        // This one field drives both getItemLayoutId and createViewHolder, so both must treat 1 as
        // a title.
        return items.get(position).getType();
    }

    @Override
    public void loadData(int id) {
        requestHeartRates(id);
    }

    @Override
    protected void loadData() {
        loadData(1);
    }

    private void requestHeartRates(int pageIndex) {
        showLoading();
        InterfaceAPI.getInstance().getHeartRateRecords(userId, pageIndex, new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                hideLoading();
                List<HeartRateRecordBean> records = response.getData(new TypeToken<List<HeartRateRecordBean>>() {
                });
                if (pageIndex == 1) {
                    // Clearing before convertRecords runs matters. isNewHeaderNeeded compares
                    // against items, so rows left from an earlier load would otherwise hide page
                    // 1's day titles.
                    items.clear();
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
                List<HeartRateRecordBean.ListBean> list = convertRecords(records);
                // An empty first page shows the empty-state layout, while an empty later page
                // tells the list there is nothing more to load.
                if (list.size() == 0) {
                    if (pageIndex == 1) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setNoMore(true);
                    }
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
                items.addAll(list);
                // The header shows the newest record and is refilled whenever page 1 loads
                if ((pageIndex == 1 || headerView.getVisibility() == View.GONE) && !items.isEmpty()) {
                    // After a page-1 load this is the first day's title row. convertRecords copied
                    // that day's first reading time and value into it, so a day with no readings
                    // leaves these fields unset.
                    HeartRateRecordBean.ListBean bean = items.get(0);
                    headerTimeView.setText(TimeUtils.formatDateTime(bean.getRecordTime()));
                    String text = getString(R.string.heart_rate_home_format, "" + bean.getNums());
                    // Same split as the list rows, but the text after the number shrinks to 23%
                    // beside the larger header figure.
                    setSpanText(headerNumView, text, 0.23f, String.valueOf(bean.getNums()).length(), text.length());
                    headerView.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onReqFailed(JsonResponse response, String errorMsg) {
                hideLoading();
                // Used on failure in place of the refreshComplete or loadMoreComplete call that
                // success makes for the page.
                completeLoading();
                // Rows already on screen stay after a failed page; the empty-state layout appears
                // only when nothing has loaded.
                if (items.isEmpty()) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                ToastUtils.showToast(errorMsg);
            }
        });
    }

    /**
     * Returns false only for a type-1 row whose day text matches a row already in items, so a day
     * split across two pages gets one title. Rows from the page still being converted are not in
     * items yet and are not compared.
     */
    private boolean isNewHeaderNeeded(HeartRateRecordBean.ListBean bean) {
        for (HeartRateRecordBean.ListBean o : items) {
            if (bean.getShowTimeText() != null && bean.getType() == 1 && bean.getShowTimeText().equals(o.getShowTimeText())) {
                return false;
            }
        }
        return true;
    }

    private List<HeartRateRecordBean.ListBean> convertRecords(List<HeartRateRecordBean> records) {
        List<HeartRateRecordBean.ListBean> list = new ArrayList<>();
        for (HeartRateRecordBean record : records) {
            HeartRateRecordBean.ListBean bean = new HeartRateRecordBean.ListBean();
            bean.setType(1);
            // Each record gets a title row for its day, added only if isNewHeaderNeeded allows it,
            // and kept even when the day has no readings.
            bean.setShowTimeText(TimeUtils.formatDayTitle(TimeUtils.parseDate(record.getRecordDate())));
            if (isNewHeaderNeeded(bean)) {
                list.add(bean);
            }
            if (record.getList() == null || record.getList().isEmpty()) {
                continue;
            }
            for (int i = 0; i < record.getList().size(); i++) {
                HeartRateRecordBean.ListBean sub = record.getList().get(i);
                if (i == 0) {
                    // The title row is already in list, so setting the first reading's time and
                    // value here still reaches it; the header reads these fields.
                    bean.setRecordTime(sub.getRecordTime());
                    bean.setNums(sub.getNums());
                }
                // Readings show only their time of day, since the title row above carries the
                // date.
                sub.setShowTimeText(TimeUtils.formatTime(sub.getRecordTime()));
                list.add(sub);
            }
        }
        return list;
    }

    private String formatNum(int num) {
        if (num == 0) {
            return "- ";
        }
        return num + " ";
    }

    private String formatNumText(String num) {
        if ("0".equals(num)) {
            return "- ";
        }
        return num + " ";
    }

    /**
     * Shrinks the text between start and end by the given ratio and colors it grey; the inclusive
     * flags only affect text inserted later at the span edges.
     */
    private void setSpanText(TextView tv, String text, float style, int start, int end) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(style), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv.setText(spannableStringBuilder);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_with_toolbar;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        // Must follow the same type rule as createViewHolder, or holders would be built over the
        // wrong layout.
        if (viewType == 1) {
            return R.layout.item_bracelet_heart_rate_title;
        }
        return R.layout.item_bracelet_heart_rate;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_bracelet_heart_rate;
    }

    /**
     * Holder for a day title row.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public TitleViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Holder for one reading: time, result text and count.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private TextView statusView;
        private TextView numView;

        public ViewHolder(View view) {
            super(view);
            timeView = view.findViewById(R.id.tvTime);
            statusView = view.findViewById(R.id.tvStatus);
            numView = view.findViewById(R.id.tvNum);
        }
    }
}
