/*
 * Lists family members who are not yet followed, showing each one's remark, gender and age next to
 * an add icon. A tap on the icon passes through SingleClickAspect into AddMemberClickClosure,
 * which calls AddMemberClickListener.handleClick. handleClick reaches the private notifyItemClick
 * through the static callNotifyItemClick and hands the member's family user id to the
 * IClickCListener. setClickListener must be called before any icon tap, because notifyItemClick
 * calls the listener without a null check.
 */
package com.ralnolio.familyhealth.ui.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.FamilyDisplaySet;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * 我的家人管理RcyclerView适配器
 */

public class FamilyDisplaySetAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty, but the constructor and setAttentions replace it; a null list there makes
     * getItemCount throw.
     */
    private List<FamilyDisplaySet.NoAttention> attentions = new ArrayList<>();
    private Context context;
    /**
     * Must be set before any icon tap, because notifyItemClick uses it without a null check.
     */
    private IClickCListener clickListener;

    // Gives FamilyDisplaySetAdapter.AddMemberClickListener access to the private notifyItemClick
    static void callNotifyItemClick(FamilyDisplaySetAdapter adapter, int userId) {
        adapter.notifyItemClick(userId);
    }

    public FamilyDisplaySetAdapter(Context context, List<FamilyDisplaySet.NoAttention> attentions) {
        this.context = context;
        // Keeps the caller's list by reference, so rows change only after a notify call.
        this.attentions = attentions;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Swaps in the new list and redraws every row with notifyDataSetChanged.
     */
    public void setAttentions(List<FamilyDisplaySet.NoAttention> List) {
        this.attentions = List;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView remarkText;
        private TextView sexText;
        private TextView ageText;
        private ImageView iconView;

        ViewHolder(View itemView) {
            super(itemView);
            remarkText = itemView.findViewById(R.id.tvDisplayRemak);
            sexText = itemView.findViewById(R.id.tvDisplaySex);
            ageText = itemView.findViewById(R.id.tvDisplayAge);
            iconView = itemView.findViewById(R.id.ivIcon);
            // Set once at creation, because every row shows the same add image.
            iconView.setImageResource(R.drawable.family_display_set_list_add);
        }
    }

    @NonNull
    public ViewHolder createItemViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with the adapter's context rather than the parent's, without attaching the row
        // to viewGroup.
        View view = LayoutInflater.from(context).inflate(R.layout.item_family_display_set_list, viewGroup, false);
        return new ViewHolder(view);
    }

    public void bindItem(@NonNull ViewHolder holder, int position) {
        final FamilyDisplaySet.NoAttention attention = attentions.get(position);
        holder.remarkText.setText(attention.getRemark());

        // Gender 1 shows male and 2 shows female. Any other value shows an empty string.
        if (attention.getGender() == 1) {
            holder.sexText.setText(context.getString(R.string.male));
        } else if (attention.getGender() == 2) {
            holder.sexText.setText(context.getString(R.string.female));
        } else {
            holder.sexText.setText("");
        }
        // getAge returns an object, so a null age shows nothing and an age of 35 shows "35岁".
        holder.ageText.setText((attention.getAge() != null ? attention.getAge() + "岁" : ""));

        // Rebuilt on each bind, so a recycled row reports the member it now shows.
        holder.iconView.setOnClickListener(new FamilyDisplaySetAdapter.AddMemberClickListener(this, attention));
    }

    @Override
    public int getItemCount() {
        return attentions.size();
    }

    /**
     * The int it receives is the family user id from handleClick, whatever the parameter name
     * says.
     */
    private void notifyItemClick(int position) {
        clickListener.onClick(FamilyDisplaySetAdapter.this, position);
    }

    public void setClickListener(IClickCListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives the adapter and the family user id of the tapped member.
     */
    public interface IClickCListener {
        void onClick(FamilyDisplaySetAdapter adapter, int position);
    }

    /**
     * Holds the adapter and the row's member, so the static handleClick can reach both when the
     * closure runs it.
     */
    static class AddMemberClickListener implements View.OnClickListener {
        private static JoinPoint.StaticPart staticPart = null;
        final  FamilyDisplaySetAdapter adapter;
        final  FamilyDisplaySet.NoAttention attention;

        static {
            initJoinPoint();
        }

        AddMemberClickListener(FamilyDisplaySetAdapter adapter, FamilyDisplaySet.NoAttention attention) {
            this.adapter = adapter;
            this.attention = attention;
        }

        private static void initJoinPoint() {
            Factory factory = new Factory("FamilyDisplaySetAdapter.java", FamilyDisplaySetAdapter.AddMemberClickListener.class);
            // Describes this class's onClick(View view), returning void, as a method-execution
            // join point.
            staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.home.adapter.FamilyDisplaySetAdapter$AddMemberClickListener", "android.view.View", "view", "", "void"), 58);
        }

        static final void handleClick(FamilyDisplaySetAdapter.AddMemberClickListener listener, View view, JoinPoint joinPoint) {
            // Passes getFamilyUserId, not the row position, on to notifyItemClick.
            FamilyDisplaySetAdapter.callNotifyItemClick(listener.adapter, listener.attention.getFamilyUserId());
        }

        // Lets SingleClickAspect decide whether handleClick runs for this click.
        @Override
        public void onClick(View view) {
            try {
                JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, view);
                SingleClickAspect aspect = SingleClickAspect.aspectOf();
                // The order must match the indices read in FamilyDisplaySetAdapter.AddMemberClickClosure.run.
                Object[] state = new Object[]{this, view, joinPoint};
                // aroundClick receives the linked closure, which calls handleClick with the three
                // state entries.
                aspect.aroundClick((new FamilyDisplaySetAdapter.AddMemberClickClosure(state)).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                // Rethrows without wrapping, because onClick cannot declare checked exceptions.
                throw sneakyThrow(throwable);
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Unpacks the state array by index (0 listener, 1 view, 2 join point) and calls handleClick;
     * the args parameter is not read.
     */
    public static class AddMemberClickClosure extends AroundClosure {
        public AddMemberClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            FamilyDisplaySetAdapter.AddMemberClickListener.handleClick((FamilyDisplaySetAdapter.AddMemberClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}
