/*
 * Reads the post id from the intent, adds an ArticleFragment built for it to the container, then
 * tells that fragment to load the post.
 */
package com.zalverel.activity;

import android.os.Bundle;

import com.ml.Montparnasse.R;
import com.zalverel.fragment.ArticleFragment;

/**
 * Hosts the article screen for the post id in its intent.
 */
public class ArticleActivity extends BaseFragmentActivity {
    public static final String EXTRA_POST_ID = "EXTRA_POST_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_link);
        setSupportActionBar(findViewById(R.id.toolbar));
        int postId = getIntent().getIntExtra(EXTRA_POST_ID, -1);
        ArticleFragment fragment = ArticleFragment.newInstance(postId);
        // commitNow adds the fragment synchronously, so it is in place before loadPost below; a
        // missing extra reaches both calls as -1.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();
        fragment.loadPost(postId);
    }
}
