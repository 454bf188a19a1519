/*
 * Lists saved accounts. Each row shows the nickname, id and head image, a marker for the logged-in
 * account and a check icon for the selected one. Click listeners are bound once per holder when it
 * is created. Each bind stores the row's UserInfo as the tag of both the row and its clear button.
 * The shared listener thus receives the right user and tells the two actions apart by the clicked
 * view.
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
import android.widget.TextView;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.bean.UserInfo;
import com.brarolia.ysfzdp.listener.OnEmptyClickListener;
import com.brarolia.ysfzdp.utils.ClickUtils;
import com.brarolia.ysfzdp.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * 已登录过的账号：点击 account_rl 选择，clear_account_tv 删除，均带出该 UserInfo；标出选中的与当前登录的账号
 */
public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountHolder> {
    private final Context context;
    private final OnEmptyClickListener listener;
    private final String loginUserId;
    private String selectedId;
    private List<UserInfo> accounts = new ArrayList<>();

    public AccountAdapter(Context context, OnEmptyClickListener listener, String loginUserId) {
        this.context = context;
        this.listener = listener;
        this.loginUserId = loginUserId;
    }

    public void setData(List<UserInfo> accounts) {
        // Keeps the given list itself rather than a copy, so later edits to it show after the next
        // notify.
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    public void setSelectedId(String selectedId) {
        // Only stores the id used to pick each row's check icon; rows are not redrawn, so the
        // caller must notify the adapter afterwards.
        this.selectedId = selectedId;
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @NonNull
    @Override
    public AccountHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AccountHolder holder = new AccountHolder(LayoutInflater.from(context).inflate(R.layout.item_account, parent, false));
        // ClickUtils debounces taps and passes the view's tag as the extra, which onBindViewHolder
        // refreshes every time a holder is reused.
        ClickUtils.setOnClick(holder.itemView, listener);
        ClickUtils.setOnClick(holder.clearTv, listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AccountHolder holder, int position) {
        UserInfo user = accounts.get(position);
        holder.itemView.setTag(user);
        holder.clearTv.setTag(user);
        holder.nameTv.setText(user.getNickName());
        holder.idTv.setText(context.getString(R.string.account_id, user.getUserId()));
        // TextUtils.equals treats two nulls as equal, so a user without an id is marked when
        // loginUserId is also null.
        holder.loginTv.setVisibility(TextUtils.equals(user.getUserId(), loginUserId) ? View.VISIBLE : View.GONE);
        holder.selectIv.setImageResource(TextUtils.equals(user.getUserId(), selectedId)
                ? R.mipmap.check_pressed : R.mipmap.check_normal);
        // default_head shows while a URL loads, and stays when the image is missing or fails to
        // load.
        ImageLoader2.getInstance().display(holder.headIv, user.getHeadImg(), R.mipmap.default_head);
    }

    static class AccountHolder extends RecyclerView.ViewHolder {
        final ImageView headIv, selectIv;
        final TextView nameTv, idTv, loginTv, clearTv;

        AccountHolder(View itemView) {
            super(itemView);
            headIv = itemView.findViewById(R.id.head_iv);
            selectIv = itemView.findViewById(R.id.select_iv);
            nameTv = itemView.findViewById(R.id.name_tv);
            idTv = itemView.findViewById(R.id.id_tv);
            loginTv = itemView.findViewById(R.id.login_tv);
            clearTv = itemView.findViewById(R.id.clear_account_tv);
        }
    }
}
