/*
 * Binds the grid menu items of the mine screen to rows built from item_mine_info_list. Each bind
 * loads the icon with Glide, sets the name and the red-dot visibility, and attaches a fresh
 * GridItemClickListener. That listener reads the package-visible fragment field to check login and
 * start screens. setMenuInfos swaps in a new list and redraws every row. openEnjoyService asks the
 * server for service status and opens one of two web pages.
 */
package com.ralnolio.familyhealth.ui.mine.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.EnjoyServiceInfo;
import com.ralnolio.familyhealth.mode.MineInfoList;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.ui.mine.fragment.MineFragement;
import com.ralnolio.familyhealth.utils.PreUtils;

import java.util.ArrayList;
import java.util.List;

public class MineGridInfoAdapter extends RecyclerView.Adapter<MineGridInfoAdapter.ViewHolder> {
    MineFragement fragment;
    /**
     * Held by reference, not copied, and replaced as a whole by setMenuInfos. getItemCount and
     * onBindViewHolder read whichever list is current.
     */
    private List<MineInfoList.MenuGridInfos> infos = new ArrayList<>();

    public MineGridInfoAdapter(MineFragement fragment, List<MineInfoList.MenuGridInfos> infos) {
        this.fragment = fragment;
        this.infos = infos;
    }

    public void setMenuInfos(List<MineInfoList.MenuGridInfos> infos) {
        this.infos = infos;
        // Redraws every row, because no finer change information is kept.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so its layout params apply.
        View root = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_mine_info_list, viewGroup, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        final MineInfoList.MenuGridInfos item = infos.get(position);
        // Glide ties the load to the fragment's lifecycle.
        Glide.with(fragment).load(item.getIcon()).into(viewHolder.icon);
        viewHolder.content.setText(item.getName());
        // GONE rather than INVISIBLE, so a hidden dot takes no space.
        viewHolder.redDot.setVisibility(item.isShowRedDot() ? View.VISIBLE : View.GONE);
        // A new listener is made on each bind, so a recycled holder always acts on the item now at
        // its position.
        viewHolder.menuItem.setOnClickListener(new GridItemClickListener(this, item));
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout menuContainer;
        private RelativeLayout menuItem;
        private ImageView icon;
        private TextView content;
        private View redDot;

        ViewHolder(View itemView) {
            super(itemView);
            menuContainer = itemView.findViewById(R.id.llMenu);
            menuItem = itemView.findViewById(R.id.rlMenu);
            icon = itemView.findViewById(R.id.ivMineIcon);
            content = itemView.findViewById(R.id.tvMineContent);
            redDot = itemView.findViewById(R.id.vRedDot);
        }
    }

    private void openEnjoyService() {

        InterfaceAPI.getInstance().getEnjoyServiceInfo(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                EnjoyServiceInfo info = result.getData(EnjoyServiceInfo.class);
                // With buyStatus 1 and an expired service, the respectingService page still opens.
                // It also opens with buyStatus 0 and an unexpired service. Only a buyStatus other
                // than 1 together with an expired service opens the moreRespectingService page.
                if(info.getBuyStatus() == 1 || !info.isExpired()){
                    // The saved token is added to the page address so the web page can identify
                    // the user.
                    String url = "https://h5.app.example/inner/#/respectingService?token=" + PreUtils.getInstance().getString("token");
                    BaseWebViewActivity.start(fragment.getActivity(), url, fragment.getString(R.string.health_goods));
                }else{
                    String url = "https://h5.app.example/inner/#/moreRespectingService?token=" + PreUtils.getInstance().getString("token");
                    BaseWebViewActivity.start(fragment.getActivity(), url, fragment.getString(R.string.health_goods));
                }
            }

            // A failed request is ignored and no page opens.
            @Override
            public void onReqFailed(JsonResponse result, String e) {

            }
        });
    }
}
