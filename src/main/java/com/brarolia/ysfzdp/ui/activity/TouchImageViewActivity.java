/*
 * Pages through images given as one '|'-joined string and shows a 1-based "current/total" counter.
 * A click on any image, or the back key, returns the index that was on screen as a result and
 * finishes with the shared-element transition.
 */
package com.brarolia.ysfzdp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.ui.base.BaseActivity;
import com.brarolia.ysfzdp.utils.ClickUtils;
import com.brarolia.ysfzdp.utils.ImageLoader2;

/**
 * 动态大图：显示 "images"（以 '|' 分隔）中的图片，从第 "position" 张开始；
 * 返回时以 "index" 带回当前看到的图片序号
 */
public class TouchImageViewActivity extends BaseActivity {
    ViewPager viewPager;
    TextView indexTv;
    String[] images;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_touch_image;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        viewPager = findViewById(R.id.image_vp);
        indexTv = findViewById(R.id.index_tv);
    }

    @Override
    public void initData() {
        String joined = getIntent().getStringExtra("images");
        // The pipe is escaped because split takes a regular expression. For example, "a|b|c" gives
        // three pages, while "a|b|" gives two, because trailing empty strings are dropped. A
        // missing extra gives zero pages.
        images = joined == null ? new String[0] : joined.split("\\|");
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(TouchImageViewActivity.this);
                // The transition name is set to the image URL, the key a shared-element transition
                // matches on.
                imageView.setTransitionName(images[position]);
                ImageLoader2.getInstance().display(imageView, images[position], R.mipmap.image_placeholder);
                ClickUtils.setOnClick(imageView, TouchImageViewActivity.this);
                // The page must be added to the container and returned itself, so that
                // isViewFromObject (view == object) recognises it.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // ViewPager clamps the requested position to the page range.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        // The current item is read back instead of the extra, so the counter shows the clamped
        // value. For example, position 5 with three images shows 3/3.
        showIndex(viewPager.getCurrentItem());
    }

    @Override
    public void initListener() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
    }

    private void showIndex(int position) {
        // position is 0-based, so the first of three images shows "1/3".
        indexTv.setText((position + 1) + "/" + images.length);
    }

    /**
     * 点击图片返回
     */
    @Override
    public void onViewClick(View view, Object extra) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The index is attached before finishing, so the caller receives the last page viewed;
        // MainActivity forwards this Intent as event 5.
        setResult(RESULT_OK, new Intent().putExtra("index", viewPager.getCurrentItem()));
        supportFinishAfterTransition();
    }
}
