/*
 * Base activity that switches fragments from a TabLayout: the chosen fragment is added into
 * R.id.content and all the others are hidden. A subclass sets tabs and a fragmentArray of the same
 * length, then calls initTab, and each tab selection calls showFrag, which creates fragments
 * lazily through getFragment. onSaveInstanceState stores the added fragments under their tab
 * titles, and recoverFragment reads them back into fragmentArray so that showFrag reuses them
 * instead of adding copies.
 */
package com.telrelix.huiboss;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

public abstract class TabActivity extends BaseActivity {
    public Fragment[] fragmentArray;
    public TabLayout tabLayout;
    public String[] tabs;
    protected int index;

    public void initTab() {
        tabLayout = findViewById(R.id.tab);
        // Tabs are added before the listener is attached, so the automatic selection of the first
        // tab does not call showFrag; the first page has to be shown separately.
        for (int i = 0; i < tabs.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabs[i]));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showFrag(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    abstract public Fragment getFragment(int position);

    /**
     * Builds a single transaction that hides, adds and shows, committed at the end.
     */
    public void showFrag(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = fragmentArray[position];
        if (fragment == null) {
            fragment = getFragment(position);
            fragmentArray[position] = fragment;
        }
        // Hides every other cached fragment, so only the chosen one stays visible.
        for (Fragment f : fragmentArray) {
            if (f != null && f != fragment) {
                ft.hide(f);
            }
        }
        if (!fragment.isAdded()) {
            // The tab title is used as the fragment tag, so titles must be distinct.
            ft.add(R.id.content, fragment, tabs[position]);
        }
        // A fragment shown earlier and then hidden by another tab is made visible again.
        if (fragment.isHidden()) {
            ft.show(fragment);
        }
        ft.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        for (int i = 0; i < tabs.length; i++) {
            // Only fragments already added are stored, keyed by their tab title, which is the same
            // key recoverFragment reads back.
            if (fragmentArray[i] != null && fragmentArray[i].isAdded())
                getSupportFragmentManager().putFragment(outState, tabs[i], fragmentArray[i]);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Must run after tabs and fragmentArray are set, with the same bundle onCreate received; a
     * title absent from the bundle leaves its slot null, to be created again on the next showFrag.
     */
    public void recoverFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            for (int i = 0; i < tabs.length; i++) {
                fragmentArray[i] = getSupportFragmentManager().getFragment(savedInstanceState, tabs[i]);
            }
        }
    }
}
