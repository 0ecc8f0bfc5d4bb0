/*
 * Builds the shop choice page as one RecyclerView list whose rows come in a fixed order: a points
 * row, an optional banner row, one row per choice group, an optional tab row, then commodities two
 * per row. The constructor turns the list sizes into exclusive end positions. Each position is its
 * own view type, so onCreateViewHolder picks a section by comparing the type with those ends, and
 * onBindViewHolder picks the data by holder class. Clicking a tab resets the owning fragment's
 * tab, page and commodity list, then asks its load-more adapter to reload.
 */
package com.ralnolio.familyhealth.ui.shop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.leo.click.SingleClick;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.ChoiceBean;
import com.ralnolio.familyhealth.mode.CommodityBean;
import com.ralnolio.familyhealth.mode.HomeBannerBean;
import com.ralnolio.familyhealth.mode.TabBean;
import com.ralnolio.familyhealth.mode.TaskIntegralBean;
import com.ralnolio.familyhealth.ui.points.MyPointsActivity;
import com.ralnolio.familyhealth.ui.recommend.adapter.RecommendBannerAdapter;
import com.ralnolio.familyhealth.ui.shop.CommodityView;
import com.ralnolio.familyhealth.ui.shop.GoodsGroupActivity;
import com.ralnolio.familyhealth.ui.shop.fragment.ChoiceFragment;
import com.ralnolio.familyhealth.utils.JumpUtils;
import com.ralnolio.familyhealth.utils.ValidateUtil;
import com.ralnolio.familyhealth.widget.BannerLayout;
import com.ralnolio.familyhealth.widget.BannerLayout2;

import java.util.List;

public class ChoiceAdapter extends RecyclerView.Adapter {

    /**
     * Owning fragment. Tab clicks write its tabId, page and commodities and then trigger its
     * reload.
     */
    ChoiceFragment fragment;

    /**
     * Field initializers have already run, so bannerEnd starts at 1 and the points row always sits
     * at position 0. Example: 3 banners, 2 choices, some tabs and 5 commodities give bannerEnd 2,
     * choiceEnd 4 and tabEnd 5. Positions 2 and 3 are then choice rows and position 4 is the tab
     * row. An empty list leaves its field null and its section zero wide, so that holder is never
     * created.
     */
    public ChoiceAdapter(TaskIntegralBean taskIntegral, List<HomeBannerBean> banners, List<ChoiceBean> choices, List<TabBean> tabs, List<CommodityBean> commodities, ChoiceFragment fragment) {
        this.taskIntegral = taskIntegral;
        if (ValidateUtil.isNotEmpty(banners)) {
            this.banners = banners;
            bannerEnd = taskIntegralEnd + 1;
        }
        if (ValidateUtil.isNotEmpty(choices)) {
            this.choices = choices;
            choiceEnd = bannerEnd + choices.size();
        } else {
            choiceEnd = bannerEnd;
        }
        if (ValidateUtil.isNotEmpty(tabs)) {
            this.tabs = tabs;
            tabEnd = choiceEnd + 1;
        } else {
            tabEnd = choiceEnd;
        }
        // Stored even when empty. getItemCount and pair binding read its size, so it must not be
        // null.
        this.commodities = commodities;
        this.fragment = fragment;
    }

    TaskIntegralBean taskIntegral;

    /**
     * Fixed at 1. It ends the points section and starts the banner section.
     */
    private int taskIntegralEnd = 1;

    List<HomeBannerBean> banners;

    private int bannerEnd = 1;

    List<ChoiceBean> choices;

    private int choiceEnd = 0;

    List<TabBean> tabs;

    /**
     * Each *End field is the exclusive end of its section and the first position of the next.
     * Positions from tabEnd onward are commodity pairs.
     */
    private int tabEnd = 0;

    List<CommodityBean> commodities;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType equals the position, so each test asks whether the position lies before a
        // section's end. A section whose end equals its start is skipped.
        if (viewType < taskIntegralEnd) {
            return new TaskIntegralHolder(viewGroup);
        } else if (viewType < bannerEnd) {
            return new BannerHolder(viewGroup);
        } else if (viewType < choiceEnd) {
            return new ChoiceHolder(viewGroup);

        } else if (viewType < tabEnd) {
            return new TabHolder(viewGroup, tabs);
        }
        // Any position at or after tabEnd is a commodity pair row.
        return new GroupHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Each holder class already encodes its section. A choice row takes its index by
        // subtracting bannerEnd, so position 2 binds choices.get(0).
        if (viewHolder instanceof TaskIntegralHolder) {
            ((TaskIntegralHolder) viewHolder).bind(taskIntegral);
        } else if (viewHolder instanceof BannerHolder) {
            ((BannerHolder) viewHolder).bindBanners(banners);

        } else if (viewHolder instanceof ChoiceHolder) {
            ((ChoiceHolder) viewHolder).bind(choices.get(i - bannerEnd));

        } else if (viewHolder instanceof TabHolder) {
            // the tab row binds its tags through its own adapter

        } else if (viewHolder instanceof GroupHolder) {
            // Continuing the example, position 7 gives index 2, so commodity1 is item 4. With only
            // 5 items, commodity2 is null.
            int index = (i - tabEnd);
            CommodityBean commodity1 = commodities.get(index * 2);
            CommodityBean commodity2 = commodities.size() > index * 2 + 1 ? commodities.get(index * 2 + 1) : null;
            ((GroupHolder) viewHolder).bind(commodity1, commodity2);
        }
    }

    @Override
    public int getItemCount() {
        // Rounds half the count up: 5 commodities give 2 + 1 = 3 pair rows.
        int groupCount = commodities.size() / 2 + commodities.size() % 2;
        return tabEnd + groupCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position lets onCreateViewHolder choose a section from the type alone. A
        // holder is then reused only for the same position.
        return position;
    }


    /**
     * Top row showing the points balance and unclaimed points. Tapping anywhere on it opens
     * MyPointsActivity.
     */
    static class TaskIntegralHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView messageCountView, pointsView, gotoView;

        public TaskIntegralHolder(View view) {
            // The view passed in is the RecyclerView parent. It is used only to inflate with the
            // right layout params, without attaching.
            super(LayoutInflater.from(view.getContext()).inflate(R.layout.item_choice_taskintegral, (ViewGroup) view, false));
            messageCountView = itemView.findViewById(R.id.v_msg_num);
            pointsView = itemView.findViewById(R.id.v_yidou);
            gotoView = itemView.findViewById(R.id.v_goto);
            itemView.setOnClickListener(this);
        }

        public void bind(TaskIntegralBean taskIntegral) {
            // With no data, the points text keeps its previous content and only the unclaimed
            // count is hidden.
            if (taskIntegral != null) {
                pointsView.setText("我的壹豆:"+taskIntegral.integral +"");
                // Zero unclaimed points hides the count and uses one caption. Any other value
                // shows the count with the other caption.
                if (taskIntegral.undoIntegral==0){
                    messageCountView.setVisibility(View.GONE);
                    gotoView.setText("查看我的壹豆  ");

                }else {
                    messageCountView.setVisibility(View.VISIBLE);
                    gotoView.setText("领壹豆  ");
                    messageCountView.setText(taskIntegral.undoIntegral+"待领");
                }
            } else {
                messageCountView.setVisibility(View.GONE);
            }
        }

        @SingleClick
        @Override
        public void onClick(View v) {
            MyPointsActivity.start(v.getContext());
        }
    }

    //首页banner
    static class BannerHolder extends RecyclerView.ViewHolder {

        BannerLayout2 bannerLayout;

        public BannerHolder(View view) {
            super(LayoutInflater.from(view.getContext()).inflate(R.layout.item_choice_banner, (ViewGroup) view, false));
            bannerLayout = itemView.findViewById(R.id.v_banner_layout);
        }

        /**
         * A new RecommendBannerAdapter is built on every bind. The click listener indexes this
         * same banners list and passes that entry's title, URL and jump type to JumpUtils.
         */
        public void bindBanners(final List<HomeBannerBean> banners) {
            RecommendBannerAdapter adapter = new RecommendBannerAdapter(itemView.getContext(), banners);
            adapter.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    HomeBannerBean banner = banners.get(position);
                    JumpUtils.jump(itemView.getContext(), banner.getTitle(), banner.getAdUrl(), banner.getJumpType());
                }
            });
            bannerLayout.setAdapter(adapter);
            bannerLayout.setAutoPlaying(true);
        }
    }


    /**
     * Row for one choice group: a title, an optional more link and up to four commodity slots.
     */
    static class ChoiceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final View moreView;
        private final CommodityView commodityView1, commodityView2, commodityView3, commodityView4;
        private ChoiceBean choiceBean;

        public ChoiceHolder(View view) {
            super(LayoutInflater.from(view.getContext()).inflate(R.layout.item_choice, (ViewGroup) view, false));
            titleView = itemView.findViewById(R.id.v_title);
            moreView = itemView.findViewById(R.id.v_more);
            commodityView1 = itemView.findViewById(R.id.v_commodity_1);
            commodityView2 = itemView.findViewById(R.id.v_commodity_2);
            commodityView3 = itemView.findViewById(R.id.v_commodity_3);
            commodityView4 = itemView.findViewById(R.id.v_commodity_4);
            moreView.setOnClickListener(this);

        }

        public void bind(ChoiceBean choiceBean) {
            this.choiceBean = choiceBean;
            titleView.setText(choiceBean.title);
            //是否显示更多
            moreView.setVisibility(choiceBean.more ? View.VISIBLE : View.INVISIBLE);
            // Slot visibility is reset on every bind. Slot 2 is hidden but keeps its space, and
            // slots 3 and 4 collapse.
            commodityView2.setVisibility(View.INVISIBLE);
            commodityView3.setVisibility(View.GONE);
            commodityView4.setVisibility(View.GONE);
            // fills as many slots as the list has items; a shorter list stops at the first missing one
            try {
                commodityView1.setData(this.choiceBean.list.get(0));
                commodityView2.setData(this.choiceBean.list.get(1));
                commodityView3.setData(this.choiceBean.list.get(2));
                commodityView4.setData(this.choiceBean.list.get(3));
            } catch (Exception e) {
            }
        }

        @SingleClick
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.v_more:
                    // Only the more view has this listener. The group id is passed as a string
                    // along with the title, and nothing opens when more is false.
                    if (choiceBean.more) GoodsGroupActivity.start(v.getContext(), String.valueOf(choiceBean.groupId), choiceBean.title);
                    break;
            }
        }
    }

    /**
     * Not static, so the listeners it creates can reach the outer adapter's fragment.
     */
    class TabHolder extends RecyclerView.ViewHolder {

        List<TabBean> tabs;
        /**
         * One tag adapter per holder. The click listener refreshes it after changing the
         * selection.
         */
        RecyclerView.Adapter tagAdapter = new TabAdapter();

        public TabHolder(View view, List<TabBean> tabs) {
            // The inflated root is itself a RecyclerView, which is cast and given the tag adapter.
            super(LayoutInflater.from(view.getContext()).inflate(R.layout.item_choice_tab, (ViewGroup) view, false));
            this.tabs = tabs;
            ((RecyclerView) itemView).setAdapter(tagAdapter);
        }


        class TabAdapter extends RecyclerView.Adapter {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                return new TabTagHolder(this, LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_choice_tab_tag, (ViewGroup) itemView, false));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
                // Each bind styles the tag from its isSelect flag. It also replaces the click
                // listener with one bound to this tab.
                final TabBean tab = tabs.get(i);
                TextView textView = (TextView) viewHolder.itemView;
                textView.setText(tab.name);
                if (tab.isSelect) {
                    textView.setBackgroundResource(R.drawable.bg_points_bottom_tip_go);
                    textView.setTextColor(0xFFFFFFFF);
                } else {
                    textView.setBackgroundResource(R.drawable.bg_gray_f8f8f8_radius_r4);
                    textView.setTextColor(0xFF999999);
                }
                textView.setOnClickListener(new TabClickListener(TabHolder.this, fragment, tab));
            }

            @Override
            public int getItemCount() {
                // Null tabs show no tags.
                return tabs == null ? 0 : tabs.size();
            }
        }

        class TabClickListener implements View.OnClickListener {
            final TabHolder holder;
            final ChoiceFragment fragment;
            final TabBean tab;

            TabClickListener(TabHolder holder, ChoiceFragment fragment, TabBean tab) {
                this.holder = holder;
                this.fragment = fragment;
                this.tab = tab;
            }

            @SingleClick
            @Override
            public void onClick(View v) {
                // The loop variable shadows the tab field, so the loop clears every flag. The next
                // line then marks the clicked field tab, leaving exactly one selected.
                for (TabBean tab : this.holder.tabs) {
                    tab.isSelect = false;
                }
                tab.isSelect = true;
                holder.tagAdapter.notifyDataSetChanged();
                // The fragment is set to the new tab, then the first page, then an empty list, all
                // before reload. The reload therefore starts from page 0 of the chosen tab with no
                // old items.
                fragment.tabId = tab.id;
                fragment.page = 0;
                fragment.commodities.clear();
                fragment.loadMoreAdapter.reload();
            }
        }

        class TabTagHolder extends RecyclerView.ViewHolder {

            /**
             * Owning tag adapter, only stored here.
             */
            final TabHolder.TabAdapter adapter;

            TabTagHolder(TabHolder.TabAdapter adapter, View view) {
                super(view);
                this.adapter = adapter;
            }


            @Override
            public String toString() {
                return super.toString();
            }
        }
    }

    /**
     * Row showing two commodities side by side. With an odd count, the last row's second slot
     * receives null.
     */
    static class GroupHolder extends RecyclerView.ViewHolder {
        private final CommodityView commodityView1, commodityView2;

        public GroupHolder(View view) {
            super(LayoutInflater.from(view.getContext()).inflate(R.layout.item_choice_group, (ViewGroup) view, false));
            commodityView1 = itemView.findViewById(R.id.v_commodity_1);
            commodityView2 = itemView.findViewById(R.id.v_commodity_2);
        }


        public void bind(CommodityBean commodity1, CommodityBean commodity2) {
            commodityView1.setData(commodity1);
            commodityView2.setData(commodity2);
        }

    }

}
