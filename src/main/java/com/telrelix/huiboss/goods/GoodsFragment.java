/*
 * Product tab screen with one scrollable tab per top-level category, where each page is a product
 * list for that category, and a row of sub-category tags above the pager. getCate fetches the
 * categories, rebuilds the tab titles and page slots, and shows the tag row for the first tab;
 * switching pages rebuilds the row for that page. Tapping a tag narrows the current page's list
 * through setCategory, and the choice is remembered per page in subcatePMap. GoodsEvent posts that
 * arrive while the fragment is attached either refetch the categories or reload the page on
 * screen.
 */
package com.telrelix.huiboss.goods;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telrelix.huiboss.MyTabPagerFragment;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.bean.GoodsCate;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.net.myokhttp.BaseResp;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GoodsFragment extends MyTabPagerFragment {
    LinearLayout ly_null;
    /**
     * Top-level categories from the last successful fetch. This is null until then, so
     * setFlowlayout and getFragment need getCate to have succeeded first.
     */
    List<GoodsCate> cateList;
    TagFlowLayout flowLayout;
    /**
     * Maps a page position to the index of the selected tag in that page's row, where 0 is the all
     * tag.
     */
    Map<Integer, Integer> subcatePMap = new HashMap<>();

    public static GoodsFragment newInstance() {
        Bundle args = new Bundle();
        GoodsFragment fragment = new GoodsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public GoodsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fitStatubar();
        // 可滚动的标签栏
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        flowLayout = (TagFlowLayout) view.findViewById(R.id.flowlayout);
        ly_null = view.findViewById(R.id.ly_null);
        // Each page change rebuilds the tag row from that page's sub-categories and restores its
        // saved selection.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setFlowlayout(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //添加商品
        view.findViewById(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), GoodsEditActivity.class);
                startActivity(intent);
            }
        });
        //搜索商品
        view.findViewById(R.id.iv_serch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), GoodsSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Categories load once the activity exists. Tabs and pages are built only when they
        // arrive.
        getCate();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here pairs with unregistering in onDetach, so events are received only while
        // the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(GoodsEvent goodsEvent) {
        // Type 1 means the categories changed, so tabs and pages are rebuilt. Any other type
        // reloads the current page.
        if (goodsEvent.type == 1) {
            getCate();
        } else if (fragmentArray != null && fragmentArray[pager.getCurrentItem()] != null) {
            // Reloads page 1 of the list for the tab that is currently shown, once the categories
            // have built it.
            GoodsListFragment f = (GoodsListFragment) fragmentArray[pager.getCurrentItem()];
            f.getData(1);
        }
    }

    @Override
    public String[] getTabs() {
        return tabs;
    }

    @Override
    public Fragment getFragment(int position) {
        // Pages are made lazily, one per category, from the id of the category at the same
        // position. They are kept in fragmentArray so later calls reuse them.
        if (fragmentArray[position] == null) {
            fragmentArray[position] = GoodsListFragment.newInstance(cateList.get(position).getId());
        }
        return fragmentArray[position];
    }

    public void getCate() {
        // The dialog is dismissed on both success and failure. A response that is not a success
        // leaves the old tabs and the empty view as they were.
        loadDialog.show();
        String url = Url.API_URL + "/product/product_category";
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp<List<GoodsCate>>>() {
            @Override
            public void onSuccess(BaseResp<List<GoodsCate>> response) {
                loadDialog.dismiss();
                if (response.isSuccess()) {
                    // An empty or missing list shows the empty view and keeps the previous tabs.
                    if (response.getData() != null && response.getData().size() > 0) {
                        ly_null.setVisibility(View.GONE);
                        cateList = response.getData();
                        // Titles and page slots are sized to the category count, so the i-th tab,
                        // page and category stay aligned.
                        tabs = new String[cateList.size()];
                        fragmentArray = new Fragment[tabs.length];
                        for (int i = 0; i < cateList.size(); i++) {
                            tabs[i] = cateList.get(i).getCate_name();
                        }
                        initPager();
                        // The rebuilt pages list whole categories, so the saved tags go too.
                        subcatePMap.clear();
                        // Builds the tag row for the first tab directly.
                        setFlowlayout(0);
                    } else {
                        ly_null.setVisibility(View.VISIBLE);

                    }
                }
            }

            @Override
            public void onFailure(int code) {
                loadDialog.dismiss();
            }
        });
    }

    /**
     * Builds the tag row for the page at position. Tag 0 is "全部" (all) and tag i stands for
     * subCateList.get(i - 1). Only one tag can be selected. The saved index for this page is
     * restored, or tag 0 is selected when none is saved.
     */
    public void setFlowlayout(final int position) {
        final List<GoodsCate> subCateList = cateList.get(position).getList();
        List<String> cates = new ArrayList<>();
        cates.add("全部");
        for (GoodsCate c : subCateList) {
            cates.add(c.getCate_name());
        }
        flowLayout.setMaxSelectCount(1);
        TagAdapter tagAdapter = new TagAdapter<String>(cates) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_goods_subcate, flowLayout, false);
                view.setText(s);
                return view;
            }
        };
        flowLayout.setAdapter(tagAdapter);
        if (subcatePMap.get(position) == null) {
            tagAdapter.setSelectedList(0);
        } else {
            tagAdapter.setSelectedList(subcatePMap.get(position));
        }
        flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position1, FlowLayout parent) {
                // position is the page this row was built for, captured when setFlowlayout ran,
                // while position1 is the tapped tag.
                GoodsListFragment f = (GoodsListFragment) fragmentArray[position];
                //至少选中一个tag检测
                if (flowLayout.getSelectedList().size() == 0) {
                    view.performClick();
                    return false;
                }
                subcatePMap.put(position, position1);
                // Tag 0 clears the filter with an empty id. Other tags subtract one to skip the
                // all tag, e.g. with tags 全部, A, B, tapping index 2 passes B's id.
                if (position1 == 0) {
                    f.setCategory("");
                } else {

                    f.setCategory(subCateList.get(position1 - 1).getId());
                }
                return false;
            }
        });
    }
}
