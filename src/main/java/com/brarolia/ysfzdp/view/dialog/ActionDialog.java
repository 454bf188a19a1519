/*
 * Confirmation dialog that keeps its texts and options in fields until it is first shown, then
 * builds its view in onCreate. A tap on the right button dismisses the dialog and posts code with
 * the value last given to setData on RxBus, so subscribers to that code act on the confirmation.
 * The left button only dismisses.
 */
package com.brarolia.ysfzdp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.rxbus.RxBus;

/**
 * 操作确认弹窗：右侧按钮确认后在 RxBus 上发出 code 与 setData 给的数据，左侧按钮取消
 */
public class ActionDialog extends Dialog {
    /**
     * 只有确认按钮、不显示取消按钮的样式
     */
    public static final int STYLE_SINGLE = 1;
    private final int code;
    private final String content, left, right;
    /**
     * Null until setData is called, and posted as is.
     */
    private Object data;
    private int index, tag, style;

    /**
     * @param cancelOutside 点击弹窗外是否关闭
     */
    public ActionDialog(Context context, int code, String content, String left, String right, boolean cancelOutside) {
        super(context);
        this.code = code;
        this.content = content;
        this.left = left;
        this.right = right;
        setCanceledOnTouchOutside(cancelOutside);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_action);
        ((TextView) findViewById(R.id.dialog_content_tv)).setText(content);
        TextView leftTv = findViewById(R.id.dialog_left_tv);
        TextView rightTv = findViewById(R.id.dialog_right_tv);
        leftTv.setText(left);
        rightTv.setText(right);
        // style is read only here, when the dialog first builds its view, so setStyle must be
        // called before the first show.
        leftTv.setVisibility(style == STYLE_SINGLE ? View.GONE : View.VISIBLE);
        leftTv.setOnClickListener(v -> dismiss());
        rightTv.setOnClickListener(v -> {
            dismiss();
            RxBus.getDefault().post(code, data);
        });
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * 触发弹窗的列表位置
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 调用方的标记
     */
    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
