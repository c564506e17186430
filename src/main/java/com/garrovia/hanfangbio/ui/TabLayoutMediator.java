/*
 * Wraps material's tab mediator behind a callback interface of its own, so callers set up each tab
 * through OnConfigureTabCallback. Tabs are built from the pager when attach is called, and the
 * link is cut by detach.
 */
package com.garrovia.hanfangbio.ui;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

/**
 * Links a TabLayout to a ViewPager2 through material's TabLayoutMediator.
 */
public class TabLayoutMediator {

    public interface OnConfigureTabCallback {
        void onConfigureTab(@NonNull TabLayout.Tab tab, int position);
    }

    private final com.google.android.material.tabs.TabLayoutMediator mMediator;

    public TabLayoutMediator(@NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager,
                             @NonNull OnConfigureTabCallback onConfigureTabCallback) {
        // The method reference adapts the local callback to material's TabConfigurationStrategy,
        // so each tab and its page position reach onConfigureTab unchanged.
        mMediator = new com.google.android.material.tabs.TabLayoutMediator(tabLayout, viewPager,
                onConfigureTabCallback::onConfigureTab);
    }

    public void attach() {
        mMediator.attach();
    }

    public void detach() {
        mMediator.detach();
    }
}
