/*
 * Builds GradientDrawable backgrounds with per-corner radii in dp, an optional stroke and a fill
 * colour. setShadow also adds a 2 dp elevation. setShadow and setRoundBg both end in
 * setCornerShadow.
 */
package com.brarolia.ysfzdp.utils;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * 圆角、描边与阴影背景；颜色参数为颜色资源 id，0 表示无
 */
public class ShadowUtils {

    public static void setShadow(View view, float strokeWidth, int strokeColor, int radiusDp, int fillColor) {
        setRoundBg(view, strokeWidth, strokeColor, radiusDp, fillColor);
        ViewCompat.setElevation(view, AppUtils.dp2px(2));
    }

    public static void setRoundBg(View view, float strokeWidth, int strokeColor, int radiusDp, int fillColor) {
        int r = radiusDp;
        setCornerShadow(view, strokeWidth, strokeColor, r, r, r, r, fillColor);
    }

    /**
     * 四个角分别为左上、右上、右下、左下的圆角(dp)
     */
    public static void setCornerShadow(View view, float strokeWidth, int strokeColor, int topLeft, int topRight,
                                       int bottomRight, int bottomLeft, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        float tl = AppUtils.dp2px(topLeft), tr = AppUtils.dp2px(topRight);
        float br = AppUtils.dp2px(bottomRight), bl = AppUtils.dp2px(bottomLeft);
        // Each corner takes an x and a y radius, hence the pairs in top-left, top-right,
        // bottom-right, bottom-left order.
        drawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        drawable.setColor(fillColor == 0 ? 0 : ActivityHelper.getColor(fillColor));
        // A stroke is drawn only when both width and colour are given; the width is in dp and
        // rounded to pixels.
        if (strokeWidth > 0 && strokeColor != 0) {
            drawable.setStroke(AppUtils.dp2px(strokeWidth), ActivityHelper.getColor(strokeColor));
        }
        view.setBackground(drawable);
    }
}
