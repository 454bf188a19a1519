/*
 * Shows one publisher's head image, nickname, account id, wx, tel, qq and signature, all fixed at
 * construction. onCreate fills each view once through formatted string resources. The copy button
 * puts wx on the clipboard and toasts success, and the close button dismisses.
 */
package com.brarolia.ysfzdp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.utils.ClipboardUtils;
import com.brarolia.ysfzdp.utils.ImageLoader2;
import com.brarolia.ysfzdp.utils.ToastUtils;

/**
 * 发布者的联系方式，可复制微信号
 */
public class ContactDialog extends Dialog {
    /**
     * Fixed at construction; showing another publisher needs a new dialog.
     */
    private final String userId, headImg, nickname, wx, tel, qq, sign;

    public ContactDialog(Context context, String userId, String headImg, String nickname, String wx, String tel,
                         String qq, String sign) {
        super(context);
        this.userId = userId;
        this.headImg = headImg;
        this.nickname = nickname;
        this.wx = wx;
        this.tel = tel;
        this.qq = qq;
        this.sign = sign;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_contact);
        Context context = getContext();
        ImageLoader2.getInstance().display((ImageView) findViewById(R.id.head_iv), headImg, R.mipmap.default_head);
        ((TextView) findViewById(R.id.name_tv)).setText(nickname);
        ((TextView) findViewById(R.id.id_tv)).setText(context.getString(R.string.account_id, userId));
        ((TextView) findViewById(R.id.wx_tv)).setText(context.getString(R.string.contact_wx, wx));
        ((TextView) findViewById(R.id.tel_tv)).setText(context.getString(R.string.contact_tel, tel));
        ((TextView) findViewById(R.id.qq_tv)).setText(context.getString(R.string.contact_qq, qq));
        ((TextView) findViewById(R.id.sign_tv)).setText(sign);
        findViewById(R.id.copy_wx_tv).setOnClickListener(v -> {
            // Copies the wx value passed in, not the text of wx_tv, which also carries the label.
            ClipboardUtils.copy(context, wx);
            ToastUtils.showRes(R.string.copy_success);
        });
        findViewById(R.id.close_tv).setOnClickListener(v -> dismiss());
    }
}
