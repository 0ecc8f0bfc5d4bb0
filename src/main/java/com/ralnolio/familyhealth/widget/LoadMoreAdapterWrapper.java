/*
 * Wraps an inner adapter and adds one footer row after its items. Outer positions below the footer
 * map one-to-one onto inner positions, so inner notifications are forwarded unchanged. Binding the
 * footer is what triggers loading: if more data may exist and no request is pending, it sets
 * requesting and posts onLoadMoreRequested. appendData, or the subclass methods, clear requesting
 * and re-notify the footer, so a footer that is still visible rebinds and asks for the next page.
 */
package com.ralnolio.familyhealth.widget;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnolio.familyhealth.R;

import java.util.List;

/**
 * 给列表加一个“加载更多”的尾部。
 * 尾部显示出来（被绑定）时请求下一页；数据追加后若尾部仍在屏幕内会接着请求，直到某一页为空。
 * 列表为空时尾部是第一行，所以第一页也由它触发。
 */
public class LoadMoreAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 请求下一页
     */
    public interface RequestToLoadMoreListener {
        void onLoadMoreRequested();
    }

    /**
     * Footer view type. It must differ from every type the inner adapter returns, because
     * onCreateViewHolder picks the footer by type alone.
     */
    private static final int TYPE_FOOTER = -0x10AD;

    protected final RecyclerView.Adapter innerAdapter;
    private final RequestToLoadMoreListener listener;
    /**
     * Main-looper handler, so the request runs after the current layout pass rather than inside
     * binding.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 已没有更多
     */
    protected boolean noMore;
    /**
     * 已发出请求、还没有结果
     */
    protected boolean requesting;

    public LoadMoreAdapterWrapper(RecyclerView.Adapter adapter, RequestToLoadMoreListener listener) {
        this.innerAdapter = adapter;
        this.listener = listener;
        // 内层列表自己通知的变化转给外层，位置相同（尾部在最后）
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A range move is forwarded item by item: moving 2 items from 0 to 5 sends 0→5 and
                // then 1→6.
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + i, toPosition + i);
                }
            }
        });
    }

    /**
     * 把新一页追加到内层列表使用的 target 中。more 为空表示没有更多了。
     */
    public <T> void appendData(List<T> target, List<T> more) {
        // Cleared first so that the footer rebinding at the end can issue the next request.
        requesting = false;
        if (more == null || more.isEmpty()) {
            // Nothing in this class clears noMore again; LoadMoreAdapterWrapper2.reload does.
            noMore = true;
        } else {
            // Inner and outer positions agree, so with 10 items and 5 more the new rows are 10..14
            // and the footer moves to 15.
            int start = target.size();
            target.addAll(more);
            if (start == 0) {
                // 第一页：原先只有尾部，它是列表的锚点，按插入通知会让列表停在这一页的末尾
                notifyDataSetChanged();
            } else {
                // The footer is then rebound by the notifyItemChanged that follows, using the new
                // last position.
                notifyItemRangeInserted(start, more.size());
            }
        }
        // 尾部重新绑定：仍在屏幕内就再请求一页，或显示“没有更多了”
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        // Always one more than the inner count, so an empty list still has the footer at position
        // 0, and its binding requests the first page.
        return innerAdapter.getItemCount() + 1;
    }

    private boolean isFooter(int position) {
        return position == getItemCount() - 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        // Non-footer positions pass straight through, since the footer comes after every inner
        // item.
        return innerAdapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer binding is chosen by holder class rather than by position.
        if (holder instanceof FooterHolder) {
            bindFooter((FooterHolder) holder);
            return;
        }
        innerAdapter.onBindViewHolder(holder, position);
    }

    private void bindFooter(FooterHolder holder) {
        // Once noMore is set, the spinner is hidden and the text switches to the end message;
        // until then the loading text shows.
        holder.progressBar.setVisibility(noMore ? View.GONE : View.VISIBLE);
        holder.textView.setText(noMore ? R.string.load_more_end : R.string.load_more_loading);
        // RecyclerView can bind the footer several times before a result arrives, through layout
        // passes and notifyItemChanged. The requesting flag lets only the first of these fire.
        // With a null listener nothing is requested and requesting stays false.
        if (!noMore && !requesting && listener != null) {
            requesting = true;
            // 绑定发生在布局过程中，请求放到之后，避免回调里同步改动列表
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadMoreRequested();
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // The footer has no stable id; other ids come from the inner adapter.
        return isFooter(position) ? RecyclerView.NO_ID : innerAdapter.getItemId(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        innerAdapter.onAttachedToRecyclerView(recyclerView);
        // 网格中尾部占满一行
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            // The existing lookup is captured at attach time; a lookup set on the grid afterwards
            // replaces this wrapper.
            final GridLayoutManager.SpanSizeLookup lookup = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With spanCount 3 the footer takes all 3 spans, while other positions keep
                    // the sizes from the earlier lookup.
                    return isFooter(position) ? gridManager.getSpanCount() : lookup.getSpanSize(position);
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        innerAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Footer holders belong to the wrapper, so the inner adapter never receives them.
        if (!(holder instanceof FooterHolder)) {
            innerAdapter.onViewRecycled(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FooterHolder)) {
            innerAdapter.onViewAttachedToWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FooterHolder)) {
            innerAdapter.onViewDetachedFromWindow(holder);
        }
    }

    /**
     * Holds the footer's spinner and text, looked up once when the holder is created.
     */
    static class FooterHolder extends RecyclerView.ViewHolder {
        final ProgressBar progressBar;
        final TextView textView;

        FooterHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.load_more_progress);
            textView = itemView.findViewById(R.id.load_more_text);
        }
    }
}
