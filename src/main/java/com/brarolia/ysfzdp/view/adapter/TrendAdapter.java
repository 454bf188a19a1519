/*
 * Shows a paged list of Trend rows followed by one status row, and reports taps on the contact,
 * collect and image views to the shared OnEmptyClickListener. The caller passes each loaded page
 * to setData together with the status flags. getItemCount and getItemViewType turn those into
 * trend rows plus an optional footer. TrendHolder fills one row and builds its image strip, and
 * TrendListAdapter reuses it with its own section number and action setting.
 */
package com.brarolia.ysfzdp.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.bean.Trend;
import com.brarolia.ysfzdp.listener.OnEmptyClickListener;
import com.brarolia.ysfzdp.utils.AppUtils;
import com.brarolia.ysfzdp.utils.ClickUtils;
import com.brarolia.ysfzdp.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺与搜索的动态列表，末尾有加载状态行。点击 contact_tv、collect_tv 带出该 Trend，
 * 点击图片 item_detail_iv 带出 "图片序号|动态序号"
 */
public class TrendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = 1;
    private final Context context;
    private final OnEmptyClickListener listener;
    private List<Trend> trends = new ArrayList<>();
    /**
     * Read only by the footer bind, where loadFailed takes priority over hasMore.
     */
    private boolean loadFailed, showFooter, hasMore;

    public TrendAdapter(Context context, OnEmptyClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * @param loadingMore 是否为加载更多的结果
     * @param loadFailed  加载失败，状态行显示失败
     * @param showFooter  是否显示状态行
     * @param hasMore     还有下一页，状态行显示加载中，否则显示没有更多
     */
    public void setData(List<Trend> trends, boolean loadingMore, boolean loadFailed, boolean showFooter, boolean hasMore) {
        // Captured before the fields change so the notify calls can compare the old and new row
        // counts.
        int oldCount = getItemCount();
        this.trends = trends == null ? new ArrayList<Trend>() : trends;
        this.loadFailed = loadFailed;
        this.showFooter = showFooter;
        this.hasMore = hasMore;
        // Append path example: 10 old trends plus footer is 11 rows and 20 new trends plus footer
        // is 21. Rows 0 to 10 are refreshed (row 10 turns from footer into a trend) and 10 rows
        // are inserted at 11. If the count did not grow, or this is not a load-more, everything is
        // redrawn.
        if (loadingMore && getItemCount() >= oldCount) {
            notifyItemRangeChanged(0, oldCount);
            notifyItemRangeInserted(oldCount, getItemCount() - oldCount);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // The footer is counted only when there is at least one trend, so an empty list shows no
        // status row at all.
        return trends.size() + (showFooter && !trends.isEmpty() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Trend rows use type 0; every position past the last trend is the footer.
        return position < trends.size() ? 0 : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // An anonymous subclass because RecyclerView.ViewHolder is abstract; the footer needs
            // no fields of its own.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_footer, parent, false)) {
            };
        }
        return new TrendHolder(LayoutInflater.from(context).inflate(R.layout.item_trend, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Section -1 makes each image tag read image index, then this position. Contact and
        // collect are always shown here.
        if (holder instanceof TrendHolder) {
            ((TrendHolder) holder).bind(trends.get(position), position, -1, true);
        } else {
            ((TextView) holder.itemView.findViewById(R.id.footer_tv)).setText(loadFailed ? R.string.load_failed
                    : hasMore ? R.string.loading_more : R.string.no_more);
        }
    }

    /**
     * 一条动态：头像、昵称、时间、内容、图片，以及联系与收藏按钮
     */
    static class TrendHolder extends RecyclerView.ViewHolder {
        final OnEmptyClickListener listener;
        final ImageView headIv;
        final TextView nameTv, timeTv, contentTv, contactTv, collectTv;
        final LinearLayout imagesLayout;

        TrendHolder(View itemView, OnEmptyClickListener listener) {
            super(itemView);
            this.listener = listener;
            headIv = itemView.findViewById(R.id.head_iv);
            nameTv = itemView.findViewById(R.id.name_tv);
            timeTv = itemView.findViewById(R.id.time_tv);
            contentTv = itemView.findViewById(R.id.content_tv);
            contactTv = itemView.findViewById(R.id.contact_tv);
            collectTv = itemView.findViewById(R.id.collect_tv);
            imagesLayout = itemView.findViewById(R.id.images_ll);
            // Wired once per holder. The Trend that reaches the listener comes from the view tag,
            // which bind replaces on every reuse.
            ClickUtils.setOnClick(contactTv, listener);
            ClickUtils.setOnClick(collectTv, listener);
        }

        /**
         * @param section 分组序号；小于 0 时图片带出 "图片序号|index"，否则带出 "section|index"
         * @param actions 是否显示联系与收藏按钮
         */
        void bind(Trend trend, int index, int section, boolean actions) {
            ImageLoader2.getInstance().display(headIv, trend.getHead_img(), R.mipmap.default_head);
            nameTv.setText(trend.getNickname());
            timeTv.setText(trend.getCreate_time());
            contentTv.setText(trend.getContent());
            contactTv.setTag(trend);
            collectTv.setTag(trend);
            // An is_favorites of 1 means collected; any other value shows the plain collect label
            // and the unselected state.
            collectTv.setText(trend.getIs_favorites() == 1 ? R.string.collected : R.string.collect);
            collectTv.setSelected(trend.getIs_favorites() == 1);
            contactTv.setVisibility(actions ? View.VISIBLE : View.GONE);
            collectTv.setVisibility(actions ? View.VISIBLE : View.GONE);
            // Cleared first because a recycled holder still holds the previous trend's images.
            imagesLayout.removeAllViews();
            if (TextUtils.isEmpty(trend.getDynamic_img())) return;
            // split takes a regex, so the pipe is escaped. For example, "a.jpg|b.jpg" at position
            // 3 with section -1 gives two views tagged "0|3" and "1|3".
            String[] images = trend.getDynamic_img().split("\\|");
            // Each image is a 90dp square with a 6dp gap on its right.
            int size = AppUtils.dp2px(90);
            for (int i = 0; i < images.length; i++) {
                ImageView imageView = new ImageView(itemView.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.rightMargin = AppUtils.dp2px(6);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Every image shares this id so the listener can recognise an image tap; the tag
                // tells which image and row it was.
                imageView.setId(R.id.item_detail_iv);
                imageView.setTag((section < 0 ? i : section) + "|" + index);
                // The image URL serves as the shared-element transition name.
                imageView.setTransitionName(images[i]);
                ClickUtils.setOnClick(imageView, listener);
                ImageLoader2.getInstance().display(imageView, images[i], R.mipmap.image_placeholder);
                imagesLayout.addView(imageView);
            }
        }
    }
}
