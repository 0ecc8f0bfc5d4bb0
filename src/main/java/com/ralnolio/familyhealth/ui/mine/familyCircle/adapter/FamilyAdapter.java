/*
 * Binds a family circle's member list. Each row shows the portrait or a default image, the remark
 * (or the nick name when there is no remark), and an owner badge. Tapping a row opens
 * FamilyInfoActivity with that member's id. The list is held by reference and read on every bind.
 */
package com.ralnolio.familyhealth.ui.mine.familyCircle.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.FamilyList;
import com.ralnolio.familyhealth.ui.mine.familyCircle.FamilyInfoActivity;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.widget.CircleImageView;

import java.util.List;

/**
 * 家庭圈卡片中的成员列表：头像、备注名（没有备注时显示昵称）、圈主标识；点击进入家人信息
 */
public class FamilyAdapter extends RecyclerView.Adapter<FamilyAdapter.MemberHolder> {

    private Context context;
    /**
     * May be null, which getItemCount treats as zero rows.
     */
    private List<FamilyList.FamilyListInfo.FamilyUser> familyUsers;

    public FamilyAdapter(Context context, List<FamilyList.FamilyListInfo.FamilyUser> familyUsers) {
        this.context = context;
        this.familyUsers = familyUsers;
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_family_member, parent, false);
        return new MemberHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, int position) {
        final FamilyList.FamilyListInfo.FamilyUser user = familyUsers.get(position);
        // Both branches set the image, so a recycled row never keeps an earlier member's portrait.
        if (StringUtils.isEmpty(user.getPortraitUrl())) {
            holder.portraitView.setImageResource(R.drawable.ic_portrait_default);
        } else {
            ImageUtils.loadImage(context, holder.portraitView, user.getPortraitUrl());
        }
        holder.nameView.setText(StringUtils.isEmpty(user.getRemark()) ? user.getNickName() : user.getRemark());
        // Visibility is set both ways for the same reason: holders are reused across rows.
        holder.adminView.setVisibility(user.isAdmin() ? View.VISIBLE : View.GONE);
        // A new listener is created on each bind to capture this row's user, and the final local
        // keeps that user fixed for the click.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FamilyInfoActivity.class);
                // Only the member's id is passed on.
                intent.putExtra(FamilyInfoActivity.EXTRA_FAMILY_USER_ID, user.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return familyUsers == null ? 0 : familyUsers.size();
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        private CircleImageView portraitView;
        private TextView nameView;
        private TextView adminView;

        MemberHolder(View itemView) {
            super(itemView);
            portraitView = itemView.findViewById(R.id.ivMemberPortrait);
            nameView = itemView.findViewById(R.id.tvMemberName);
            adminView = itemView.findViewById(R.id.tvMemberAdmin);
        }
    }
}
