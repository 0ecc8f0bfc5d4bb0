/*
 * Lists every record of one measurement type for one medical kit member. newInstance keeps the
 * member id and type both in fields and in the arguments Bundle. initData reads them back from the
 * Bundle, which the framework restores when it recreates the fragment. The request result replaces
 * the contents of records, which RecordAdapter reads directly, and formatValue and formatResult
 * turn each record into its value and conclusion text. Both outcomes of the request hide the host
 * activity's loading indicator.
 */
package com.ralnolio.familyhealth.ui.home.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.HomeMedicalKitBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseFragment;
import com.ralnolio.familyhealth.ui.home.MedicalKitListActivity;
import com.ralnolio.familyhealth.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 药箱测量记录：一位成员某一项测量（血压、血糖…）的全部记录，新的在前
 */
public class MedicalKitListFragment extends BaseFragment {
    private static final String ARG_MEMBER_ID = "memberId";
    private static final String ARG_MEASURE_TYPE = "measureType";
    private String memberId;
    private int measureType;
    /**
     * Set only through newInstance, so it is null after the fragment is recreated. initData then
     * takes the host activity when it is a MedicalKitListActivity.
     */
    private MedicalKitListActivity activity;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Final and shared with RecordAdapter. It is cleared and refilled in place, never replaced.
     */
    private final List<HomeMedicalKitBean.MedicalKitListBean> records = new ArrayList<>();

    /**
     * @param memberId 药箱成员（档案）id
     * @param type     测量类型：0 血氧，1 血压，2 血糖，3 胆固醇，4 尿酸，6 体温
     */
    public static Fragment newInstance(String memberId, int type, MedicalKitListActivity activity) {
        MedicalKitListFragment fragment = new MedicalKitListFragment();
        fragment.memberId = memberId;
        fragment.measureType = type;
        fragment.activity = activity;
        Bundle args = new Bundle();
        args.putString(ARG_MEMBER_ID, memberId);
        args.putInt(ARG_MEASURE_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_medical_kit_list;
    }

    @Override
    protected void initView(View view) {
        recyclerView = view.findViewById(R.id.rvRecords);
        emptyView = view.findViewById(R.id.tvEmpty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with zero items until the request fills records.
        recyclerView.setAdapter(new RecordAdapter());
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            memberId = args.getString(ARG_MEMBER_ID);
            measureType = args.getInt(ARG_MEASURE_TYPE);
        }
        if (activity == null && getActivity() instanceof MedicalKitListActivity) {
            activity = (MedicalKitListActivity) getActivity();
        }
        InterfaceAPI.getInstance().getMedicalKitRecords(memberId, measureType, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                hideActivityLoading();
                List<HomeMedicalKitBean.MedicalKitListBean> list = result.getData(new TypeToken<List<HomeMedicalKitBean.MedicalKitListBean>>() {
                });
                // Cleared first so a repeated load does not append to old rows. A null list leaves
                // it empty, which shows the empty text.
                records.clear();
                if (list != null) {
                    records.addAll(list);
                }
                emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onReqFailed(JsonResponse result, String errorMsg) {
                hideActivityLoading();
                // Records are not cleared here.
                emptyView.setVisibility(View.VISIBLE);
                ToastUtils.show(errorMsg);
            }
        });
    }

    @Override
    protected void initListener() {
    }

    private void hideActivityLoading() {
        if (activity != null) {
            activity.hideLoading();
        }
    }

    /**
     * 测量值与单位，如 "135/82 mmHg"、"5.6 mmol/L"
     */
    static String formatValue(HomeMedicalKitBean.MedicalKitListBean bean) {
        // Blood pressure shows num2 before num1, so num2 135 and num1 82 give "135/82 mmHg". Type
        // 0 shows num1 as the oxygen percent and num2 as the pulse, and type 6 gives degrees.
        // Every other type, including 2, 3 and 4, gets mmol/L.
        switch (bean.getMeasureType()) {
            case 1:
                return bean.getMeasureNum2() + "/" + bean.getMeasureNum1() + " mmHg";
            case 0:
                return "血氧 " + bean.getMeasureNum1() + "%  脉搏 " + bean.getMeasureNum2() + "次/分钟";
            case 6:
                return bean.getMeasureNum1() + " ℃";
            default:
                return bean.getMeasureNum1() + " mmol/L";
        }
    }

    /**
     * 结论：0 正常，1、2 按测量类型为偏高或偏低
     */
    static String formatResult(HomeMedicalKitBean.MedicalKitListBean bean) {
        // Any result other than 0 counts as abnormal. Oxygen then always reads low, and types 1, 2
        // and 6 read high or fever for 1 and low otherwise. Other types fall back to higher or
        // lower. For example, type 2 with result 2 gives "低血糖".
        int result = bean.getMeasureResult();
        if (result == 0) {
            return "正常";
        }
        switch (bean.getMeasureType()) {
            case 0:
                return "低血氧";
            case 1:
                return result == 1 ? "高血压" : "低血压";
            case 2:
                return result == 1 ? "高血糖" : "低血糖";
            case 6:
                return result == 1 ? "发热" : "低温";
            default:
                return result == 1 ? "偏高" : "偏低";
        }
    }

    /**
     * Inner rather than static, so it can read records and the fragment's resources.
     */
    private class RecordAdapter extends RecyclerView.Adapter<RecordHolder> {
        @Override
        public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecordHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_medical_kit_record, parent, false));
        }

        @Override
        public void onBindViewHolder(RecordHolder holder, int position) {
            HomeMedicalKitBean.MedicalKitListBean bean = records.get(position);
            holder.timeView.setText(bean.getMeasureTime());
            holder.valueView.setText(formatValue(bean));
            holder.statusView.setText(formatResult(bean));
            // The colour keys on a result above 0, which matches formatResult's abnormal rule for
            // results that are not negative.
            holder.statusView.setTextColor(getResources().getColor(bean.getMeasureResult() > 0
                    ? R.color.blood_status_abnormal : R.color.blood_status_normal));
        }

        @Override
        public int getItemCount() {
            return records.size();
        }
    }

    private static class RecordHolder extends RecyclerView.ViewHolder {
        final TextView timeView;
        final TextView valueView;
        final TextView statusView;

        RecordHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tvTime);
            valueView = itemView.findViewById(R.id.tvValue);
            statusView = itemView.findViewById(R.id.tvStatus);
        }
    }
}
