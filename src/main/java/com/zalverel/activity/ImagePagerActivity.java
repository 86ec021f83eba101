/*
 * Reads a list of image URLs from the intent and pages through them in a ViewPager. Its inline
 * adapter creates one ImageView per page, has Glide load that page's URL into it, and removes the
 * view when the pager drops the page. The pager then opens on the position from the intent.
 */
package com.zalverel.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ml.Montparnasse.R;

import java.util.ArrayList;

/**
 * Shows an article's images one a page, starting at the tapped one.
 */
public class ImagePagerActivity extends BaseFragmentActivity {
    public static final String EXTRA_IMAGES = "EXTRA_IMAGES";
    public static final String EXTRA_POSITION = "EXTRA_POSITION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        final ArrayList<String> images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing list gives an empty pager instead of a crash.
                return images == null ? 0 : images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The ImageView itself is the key that instantiateItem returns, so an identity
                // comparison pairs each page with its view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(imageView);
                Glide.with(ImagePagerActivity.this).load(images.get(position)).into(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Negative positions are raised to 0, so -3 opens the first image.
        pager.setCurrentItem(Math.max(0, getIntent().getIntExtra(EXTRA_POSITION, 0)));
    }
}
