/*
 * Base fragment with a TabLayout over a ViewPager of child pages. onViewCreated finds both views,
 * reads the titles from getTabs and sizes fragmentArray to match. A subclass then calls initPager,
 * which attaches the adapter, links the tabs and jumps to index. The page count comes from
 * fragmentArray.length, so initPager needs getTabs to have returned non-null. showFrag caches
 * fragments in fragmentArray, but the adapter calls getFragment directly.
 */
package com.telrelix.huiboss;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public abstract class MyTabPagerFragment extends BaseFragment {
    public ViewPager pager;
    public View contentView;
    public TabLayout tabLayout;
    public Fragment[] fragmentArray;
    public String[] tabs;
    /**
     * Page selected when initPager runs; it has to be set before that call.
     */
    protected int index;
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.contentView = view;
        initView();
        tabs = getTabs();
        if (tabs!=null){
            fragmentArray = new Fragment[tabs.length];
        }
    }

    private void initView(){
        tabLayout = contentView.findViewById(R.id.tab);
        pager = contentView.findViewById(R.id.pager);
    }

    abstract public String[] getTabs();
    abstract public Fragment getFragment(int position);
    public void initPager() {
        // Uses the child fragment manager because the pages are nested inside this fragment, and
        // only the visible page is moved to the resumed state.
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Asks the subclass for a new page each time, bypassing the showFrag cache.
                return getFragment(position);
            }

            @Override
            public int getCount() {
                return fragmentArray.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs[position];
            }
        });
        // Runs after the adapter is set, so the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(pager);
        pager.setCurrentItem(index);
    }

    /**
     * Creates the fragment for a position on first request and stores it; later calls return that
     * same instance.
     */
    public Fragment showFrag(int position) {
        Fragment fragment = fragmentArray[position];
        if (fragment == null){
            fragment = getFragment(position);
            fragmentArray[position] = fragment;
        }
        return fragment;
    }
}
