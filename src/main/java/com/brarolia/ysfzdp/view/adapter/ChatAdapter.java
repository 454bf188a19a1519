/*
 * Binds chat messages to rows of item_chat, one row per ChatBean in list order. setData swaps in
 * the list and redraws everything. onBindViewHolder then mirrors each row, so a message of type
 * TYPE_MINE sits on the right with the own-colour bubble and any other type sits on the left in
 * white.
 */
package com.brarolia.ysfzdp.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.bean.ChatBean;
import com.brarolia.ysfzdp.listener.OnEmptyClickListener;
import com.brarolia.ysfzdp.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息：自己发出的（type 2）靠右并用己方气泡色，对方的靠左
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatHolder> {
    public static final int TYPE_MINE = 2;
    private final Context context;
    private List<ChatBean> messages = new ArrayList<>();

    public ChatAdapter(Context context, OnEmptyClickListener listener) {
        this.context = context;
    }

    /**
     * The list is kept by reference and must not be null, since getItemCount calls size on it.
     * Later edits by the caller show only after another notify.
     */
    public void setData(List<ChatBean> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @NonNull
    @Override
    public ChatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChatHolder(LayoutInflater.from(context).inflate(R.layout.item_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChatHolder holder, int position) {
        ChatBean bean = messages.get(position);
        boolean mine = bean.getType() == TYPE_MINE;
        LinearLayout row = (LinearLayout) holder.itemView;
        // RTL mirrors the child order as well as the edge, so a TYPE_MINE row puts the head image
        // on the outer right. START below resolves against this direction, so one gravity serves
        // both sides.
        row.setLayoutDirection(mine ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        row.setGravity(Gravity.START);
        holder.contentTv.setText(bean.getContent());
        // Set on every bind because holders are recycled and would otherwise keep the previous
        // message's colour.
        holder.contentTv.setBackgroundResource(mine ? R.color.color_00c785 : R.color.color_ffffff);
        ImageLoader2.getInstance().display(holder.headIv, bean.getHeadImg(), R.mipmap.default_head);
    }

    static class ChatHolder extends RecyclerView.ViewHolder {
        final ImageView headIv;
        final TextView contentTv;

        ChatHolder(View itemView) {
            super(itemView);
            headIv = itemView.findViewById(R.id.head_iv);
            contentTv = itemView.findViewById(R.id.content_tv);
        }
    }
}
