/*
 * Title bar built by inflating view_public_title into this FrameLayout. The constructor looks up
 * the back icon, title and right text views and applies the default style at once. Screens use the
 * getters to bind clicks and the setters to change text and style.
 */
package com.brarolia.ysfzdp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolia.ysfzdp.R;

/**
 * 公共标题栏：左侧返回图标 public_title_left，中间标题，右侧文字 public_title_right（默认隐藏）
 */
public class PublicTitle extends FrameLayout {
    ImageView leftIv;
    TextView titleTv;
    TextView rightTv;

    public PublicTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the layout's views children of this frame, so the findViewById
        // calls that follow search it.
        LayoutInflater.from(context).inflate(R.layout.view_public_title, this, true);
        leftIv = findViewById(R.id.public_title_left);
        titleTv = findViewById(R.id.public_title_tv);
        rightTv = findViewById(R.id.public_title_right);
        // Runs after the XML attributes are applied, so a background set on this view in XML is
        // replaced by the default colour.
        initStyle();
    }

    public ImageView getLeftIv() {
        return leftIv;
    }

    public TextView getRightTv() {
        return rightTv;
    }

    public void setTitleTv(String title) {
        titleTv.setText(title);
    }

    /**
     * 显示右侧文字，iconRes 为其左侧图标，0 为无图标
     */
    public void setRightText(int iconRes, String text) {
        // A resource id of 0 sets no drawable, so the text shows without an icon.
        rightTv.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        rightTv.setText(text);
        rightTv.setVisibility(VISIBLE);
    }

    /**
     * 默认样式：深色背景、白色标题、显示返回图标
     */
    public void initStyle() {
        setStyle(R.mipmap.title_back, R.color.color_1d2941);
    }

    /**
     * @param leftIcon 返回图标，0 为隐藏
     * @param bgColor  背景颜色资源，0 为透明
     */
    public void setStyle(int leftIcon, int bgColor) {
        if (leftIcon == 0) {
            leftIv.setVisibility(View.GONE);
        } else {
            leftIv.setImageResource(leftIcon);
            leftIv.setVisibility(View.VISIBLE);
        }
        // A colour int of 0 is fully transparent; any other value is treated as a resource id and
        // resolved to its colour.
        setBackgroundColor(bgColor == 0 ? 0 : getResources().getColor(bgColor));
    }
}
