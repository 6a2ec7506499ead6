/*
 * Base activity with a TabLayout over a ViewPager, all set up in onCreate in a fixed order. The
 * order is: layout from getLayoutId, titles from getTabs, an empty fragmentArray of matching
 * length, tab lookup, pager adapter, then the starting page index. The adapter obtains pages
 * through showFrag, which creates each fragment once and caches it in fragmentArray.
 */
package com.telrelix.huiboss;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public abstract class TabPagerActivity extends BaseActivity {
    public ViewPager pager;
    public TabLayout tabLayout;
    public Fragment[] fragmentArray;
    public String[] tabs;
    /**
     * Starting page. It has to hold its value before setCurrentItem runs at the end of onCreate.
     */
    protected int index;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        tabs = getTabs();
        // getTabs must return non-null; its length fixes the page count.
        fragmentArray = new Fragment[tabs.length];
        // initTab has to run first, because initPager uses tabLayout.
        initTab();
        initPager();
        pager.setCurrentItem(index);
    }

    abstract public int getLayoutId();

    abstract public String[] getTabs();

    public Fragment showFrag(int position) {
        Fragment fragment = fragmentArray[position];
        if (fragment == null){
            fragment = getFragment(position);
            fragmentArray[position] = fragment;
        }
        return fragment;
    }

    abstract public Fragment getFragment(int position);

    public void initPager() {
        pager = findViewById(R.id.pager);
        // Linked before the adapter is set; the TabLayout follows adapter changes, so the tabs
        // fill in from the page titles once the adapter is attached.
        tabLayout.setupWithViewPager(pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Goes through the cache, so each position yields the same fragment instance.
                return showFrag(position);
            }

            @Override
            public int getCount() {
                // The page count equals the number of tab titles.
                return fragmentArray.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs[position];
            }
        });
    }

    public void initTab() {
        tabLayout = findViewById(R.id.tab);
    }
}
