/*
 * Flattens an ordered map of date to Trend lists into one list of rows, where each date becomes a
 * header row followed by its trends. setData builds rows and sections together. getItemViewType
 * tells headers from trends by the row's runtime type. onBindViewHolder finds a trend through its
 * two indices and binds it with TrendAdapter's shared holder, so clicks reach the listener the
 * same way.
 */
package com.brarolia.ysfzdp.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.bean.Trend;
import com.brarolia.ysfzdp.listener.OnEmptyClickListener;
import com.brarolia.ysfzdp.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 按日期分组的动态列表：每组一个日期标题，组内为动态。图片点击带出 "组序号|组内序号"
 */
public class TrendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SECTION = 0, TYPE_TREND = 1;
    private final Context context;
    private final OnEmptyClickListener listener;
    private final boolean isUserTrend;
    /**
     * Converted to pixels each time a header view is created.
     */
    private final int sectionHeightDp;
    /**
     * 每行为 String 日期或 int[]{组序号, 组内序号}
     */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Holds each group's list in insertion order, so the first value of a row's int[] indexes into
     * it.
     */
    private final List<List<Trend>> sections = new ArrayList<>();

    /**
     * @param isUserTrend     自己的动态，不显示联系与收藏
     * @param sectionHeightDp 日期标题行高度
     */
    public TrendListAdapter(Context context, OnEmptyClickListener listener, boolean isUserTrend, int sectionHeightDp) {
        this.context = context;
        this.listener = listener;
        this.isUserTrend = isUserTrend;
        this.sectionHeightDp = sectionHeightDp;
    }

    /**
     * 按 map 的遍历顺序显示各组，null 为无数据
     */
    public void setData(Map<String, List<Trend>> groups) {
        rows.clear();
        sections.clear();
        if (groups != null) {
            for (Map.Entry<String, List<Trend>> entry : groups.entrySet()) {
                rows.add(entry.getKey());
                for (int i = 0; i < entry.getValue().size(); i++) {
                    // sections.size() is read before this group is added, so it equals the new
                    // group's index. For {A=[t1,t2], B=[t3]} the rows become A, {0,0}, {0,1}, B,
                    // {1,0}.
                    rows.add(new int[]{sections.size(), i});
                }
                sections.add(entry.getValue());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof String ? TYPE_SECTION : TYPE_TREND;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION) {
            TextView sectionTv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_section, parent, false);
            // Overrides the height given in the layout with the size passed to the constructor.
            sectionTv.getLayoutParams().height = AppUtils.dp2px(sectionHeightDp);
            return new RecyclerView.ViewHolder(sectionTv) {
            };
        }
        return new TrendAdapter.TrendHolder(LayoutInflater.from(context).inflate(R.layout.item_trend, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        // The key noTime shows a localized label instead of being printed as is.
        if (row instanceof String) {
            ((TextView) holder.itemView).setText(TextUtils.equals("noTime", (String) row)
                    ? context.getString(R.string.no_time) : (String) row);
        } else {
            // The group index goes in as section, so images carry "section|index" and not their
            // own image index. Contact and collect hide for the user's own trends.
            int[] index = (int[]) row;
            ((TrendAdapter.TrendHolder) holder).bind(sections.get(index[0]).get(index[1]), index[1], index[0], !isUserTrend);
        }
    }
}
