/*
 * Connects the banner library's image loader to the app's ImageLoader2, so each banner slide loads
 * its path through that shared instance.
 */
package com.brarolia.ysfzdp.ui.widget;

import android.content.Context;
import android.widget.ImageView;

import com.brarolia.ysfzdp.utils.ImageLoader2;
import com.youth.banner.loader.ImageLoader;

public class ViewPagerLoad extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {

        ImageLoader2.getInstance().display(imageView, path, 0);
    }

}
