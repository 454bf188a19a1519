/*
 * Shows a locally stored chat with one user, named by the userId and name extras, and saves
 * outgoing messages through ChatDao. The thread is read from ChatDao.query(userId). Sending from
 * the keyboard inserts a TYPE_MINE ChatBean carrying the current user's head image and a
 * millisecond timestamp, then reloads the thread from the DAO and gives it to ChatAdapter. The
 * RxBus registration made in initView is removed in onDestroy.
 */
package com.brarolia.ysfzdp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.app.AMTApplication;
import com.brarolia.ysfzdp.bean.ChatBean;
import com.brarolia.ysfzdp.db.dao.ChatDao;
import com.brarolia.ysfzdp.presenter.ChatPresenter;
import com.brarolia.ysfzdp.view.adapter.ChatAdapter;
import com.brarolia.ysfzdp.view.dialog.ActionDialog;
import com.brarolia.ysfzdp.utils.ClickUtils;
import com.brarolia.ysfzdp.utils.KeyboardUtils;
import com.brarolia.ysfzdp.utils.StatusBarUtils;
import com.brarolia.ysfzdp.utils.ToastUtils;
import com.brarolia.ysfzdp.rxbus.RxBus;
import com.brarolia.ysfzdp.ui.base.BaseMVPActivity;
import com.brarolia.ysfzdp.ui.widget.PublicTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面
 */
public class ChatActivity extends BaseMVPActivity {
    PublicTitle titleBar;
    RecyclerView messageList;
    EditText inputEdit;
    ChatPresenter presenter;
    ChatAdapter chatAdapter;
    String presenterTag = "CopyContactPresenter";
    private ActionDialog dialog;
    /**
     * Read from the launching Intent in initData; getStringExtra gives null when an extra is
     * missing.
     */
    private String userName, userId;
    List<ChatBean> messages = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        RxBus.getDefault().register(this);
        messageList = findViewById(R.id.chat_rv);
        titleBar = findViewById(R.id.public_title_fl);
        titleBar.setFitsSystemWindows(true);
        titleBar.initStyle();
        inputEdit = findViewById(R.id.et);

        // Runs after fitsSystemWindows and initStyle, so the title ends up with zero padding.
        titleBar.setPadding(0, 0, 0, 0);

        // Makes the status bar white and turns on light mode after the title is set up.
        StatusBarUtils.setColor(this, R.color.color_ffffff);
        StatusBarUtils.setLightMode(this, true);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        userName = intent.getStringExtra("name");
        presenter = new ChatPresenter(presenterTag, this);
        titleBar.setTitleTv(userName);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        // The thread for this userId comes only from ChatDao; the list made at the field is
        // replaced here.
        messages = ChatDao.getInstance().query(userId);
        chatAdapter = new ChatAdapter(this, this);
        messageList.setAdapter(chatAdapter);
        chatAdapter.setData(messages);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter reports its press and its release; the release is only
                // consumed, so one press sends once.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP) return true;
                // Send, search, IME_NULL and a hardware Enter press all count as a send; any other
                // action returns false and is left to the system.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Only a truly empty field is refused; the text is not trimmed, so spaces
                    // alone are sent as typed.
                    if (TextUtils.isEmpty(inputEdit.getText().toString())) {
                        ToastUtils.show(getResources().getString(R.string.input_keywords));
                    } else {
                        KeyboardUtils.hide(inputEdit);
                        // The DAO insert is what persists the message; the thread is then reloaded
                        // from ChatDao so the adapter shows the stored rows.
                        ChatDao.getInstance().insert(new ChatBean(AMTApplication.getUserInfo().getHeadImg(), inputEdit.getText().toString(), userId, "" + System.currentTimeMillis(), ChatAdapter.TYPE_MINE));
                        messages.add(new ChatBean(AMTApplication.getUserInfo().getHeadImg(), inputEdit.getText().toString(), userId, "" + System.currentTimeMillis(), ChatAdapter.TYPE_MINE));
                        messages = ChatDao.getInstance().query(userId);
                        chatAdapter.setData(messages);
                        // Cleared only after the text has been read for both ChatBeans.
                        inputEdit.setText("");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onViewClick(View view, Object extra) {
        // The back button is the only click handled here.
        if (view.getId() == R.id.public_title_left) {
            finish();
        }
    }

    @Override
    public void onRequestStart(String tag) {
    }

    @Override
    public void onRequestError(String tag, String code, String errorMsg) {
    }

    @Override
    public void onRequestEnd(String tag) {
    }

    @Override
    public void onRequestSuccess(String tag, Object result) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    /**
     * Returns early while a dialog is still showing; otherwise it builds one with the given bus
     * tag and button texts, attaches extra, and shows it with style 0.
     */
    public void showDialog(int tag, String conent, String left, String right, Object extra) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ActionDialog(this, tag, conent, left, right, true);
        dialog.setData(extra);
        dialog.setStyle(0);
        dialog.show();
    }

}
