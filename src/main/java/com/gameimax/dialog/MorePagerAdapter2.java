/*
 * Feeds the more-apps ViewPager one stretched ImageView for each downloaded bitmap, and creates
 * and removes the page views as the pager asks.
 */
package com.gameimax.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * One page a more-apps image, from the images the dialog web service named.
 */
public class MorePagerAdapter2 extends PagerAdapter {
    private final Context context;
    /**
     * Captured once at construction, so the adapter must be built after setupDialog has filled the
     * list; a later setup does not change this adapter's pages.
     */
    private final List<Bitmap> images = AISNewDialog2.moreImagesList;

    public MorePagerAdapter2(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own ImageView, which is what instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // FIT_XY stretches each image to the page size and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(images.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
