/*
 * Shows goods in one tab per server category, and puts a search mode over the tabs through a
 * ViewSwitcher. onCreate wires the search box and then calls getCategory. Only a successful,
 * non-empty category response builds the tabs and the pager, whose pages are GoodsListFragment
 * instances created lazily in getFragment. Focus on the search box drives the switch: gaining
 * focus shows the search list, and losing it clears the query and returns to the tabs. Taps in the
 * search list or in a fragment go through getGoodsTag to SelGoodsDialog, and the chosen ShopGoods
 * is posted on the default EventBus before the activity finishes. Every request here uses the one
 * inherited paramMap.
 */
package com.telrelix.huiboss.old;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telrelix.huiboss.R;
import com.telrelix.huiboss.TabActivity;
import com.telrelix.huiboss.bean.GoodsCate;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.ClickUtil;
import com.telrelix.huiboss.util.OnClickListener;
import com.telrelix.huiboss.util.ToastUtil;
import com.net.myokhttp.BaseResp;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 商品列表
 */
public class GoodsListActivity extends TabActivity {


    /**
     * Holds search results only; each category page keeps its own GoodsListAdapter inside its
     * fragment.
     */
    GoodsListAdapter searchAdapter;
    /**
     * Holds both the category pager and the search list; showSearch moves it forward one child and
     * showGoods moves it back one.
     */
    ViewSwitcher switcher;
    ListView listView;
    ViewPager pager;
    EditText inputTx;
    /**
     * cancleV is visible only while the search box has focus, and tapping it is what takes that
     * focus away.
     */
    View emptyV,cancleV;


    /**
     * Filled in getCategory with allCate put in front, so index i here matches tabs[i],
     * fragmentArray[i] and pager position i.
     */
    List<GoodsCate> cateList;
    /**
     * Only a name is ever set on this entry, so the tab 0 fragment gets whatever getId returns for
     * it; GoodsListFragment leaves c_id out when that is null.
     */
    GoodsCate allCate = new GoodsCate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);

        back();

        switcher =findViewById(R.id.switcher);
        inputTx=findViewById(R.id.ed_search);
        // The cancel button makes the box unfocusable, so a tap turns focus back on; requestFocus
        // then fires the focus listener with hasFocus true.
        inputTx.setOnClickListener(new OnClickListener() {
            @Override
            protected void onclick(View view) {
                inputTx.setFocusableInTouchMode(true);
                inputTx.setFocusable(true);
                inputTx.requestFocus();
            }
        });
        inputTx.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Log.d("cyd","hasFocus:"+hasFocus);
                if (hasFocus){
                    cancleV.setVisibility(View.VISIBLE);
                    showSearch();
                }else {
                    // Losing focus throws away the query and hides the keyboard, so every return
                    // to the tabs leaves an empty box for the next search.
                    inputTx.getText().clear();
                    cancleV.setVisibility(View.GONE);
                    hideSoft();
                    showGoods();
                }
            }
        });
        cancleV=findViewById(R.id.cancel);
        cancleV.setOnClickListener(this);
        initSearch();

        // The name is set before getCategory because the response copies each category name into
        // tabs.
        allCate.setCate_name("全部商品");
        getCategory();
    }

    private void initSearch() {
        listView=findViewById(R.id.listview);
        searchAdapter=new GoodsListAdapter();
        listView.setAdapter(searchAdapter);
        emptyV=findViewById(R.id.empty);

        inputTx.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                String key=textView.getText().toString().trim();
                // Blank input is ignored after trimming: for example "  tea " searches for "tea",
                // while "   " sends nothing.
                if (key.isEmpty()){
                    return false;
                }
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(key);
                }
                // Returning false in every case leaves the keyboard's own handling of the action
                // in place.
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rapid repeated taps are dropped, so one item does not start several tag requests
                // and dialogs.
                if (ClickUtil.isFastClick()) return;

                getGoodsTag(searchAdapter.getItem(position));
            }
        });
    }

    private void showGoods(){
        switcher.setInAnimation(context, R.anim.slide_in_from_left);
        switcher.setOutAnimation(context, R.anim.slide_out_to_right);
        switcher.showPrevious();
    }

    private void showSearch(){
        switcher.setInAnimation(context, R.anim.slide_in_from_right);
        switcher.setOutAnimation(context, R.anim.slide_out_to_left);
        switcher.showNext();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Making the box unfocusable before clearFocus ensures it loses focus, which runs the
        // focus listener's clearing branch and switches back to the tabs.
        if (view.getId()==R.id.cancel){
            inputTx.setFocusable(false);
            inputTx.clearFocus();
        }
    }

    private void hideSoft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputTx.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public Fragment getFragment(int position) {
        // Each page is built on its first request and cached by position, so each category gets
        // one fragment; this needs cateList and fragmentArray from a successful getCategory.
        Fragment fragment = fragmentArray[position];
        if (fragment == null) {
            GoodsCate category = cateList.get(position);
            fragment = GoodsListFragment.newInstance(category.getId());
            fragmentArray[position] = fragment;
        }
        return fragment;
    }

    private void getCategory() {
        loadDialog.show();
        String url = Url.API_URL + "/submitOrder/pension_category";
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp<List<GoodsCate>>>() {
            @Override
            public void onSuccess(BaseResp<List<GoodsCate>> response) {
                loadDialog.dismiss();
                // An error, null data or an empty list leaves the screen with no tabs and no
                // message; only onFailure shows a toast.
                if (response.isSuccess() && response.getData() != null && response.getData().size() > 0) {
                    cateList = response.getData();
                    // Example: three server categories become four entries with allCate at 0, so
                    // tabs and fragmentArray both have length 4, and the array starts as all null.
                    cateList.add(0, allCate);
                    tabs = new String[cateList.size()];
                    fragmentArray = new Fragment[tabs.length];

                    for (int i = 0; i < cateList.size(); i++) {
                        GoodsCate category = cateList.get(i);
                        tabs[i] = category.getCate_name();
                    }
                    initTab();
                    initPager();
                }
            }

            @Override
            public void onFailure(int statusCode) {
                loadDialog.dismiss();
                ToastUtil.show(context,"网络异常");
            }
        });
    }

    @Override
    public void initTab() {
        tabLayout = findViewById(R.id.tab);

        for (int i = 0; i < tabs.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabs[i]));
        }
    }

    public void initPager() {
        pager = findViewById(R.id.pager);
        tabLayout.setupWithViewPager(pager);

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, so a
        // fragment's onResume load runs when its tab becomes current.
        PagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return getFragment(position);
            }

            @Override
            public int getCount() {
                // The page count follows fragmentArray, which getCategory sized to match tabs.
                return fragmentArray.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs[position];
            }
        };
        pager.setAdapter(pagerAdapter);
    }

    public void search(String key){
        hideSoft();
        // A search always asks for page 1; nothing in this activity requests later search pages.
        getData(1,key);
    }
    public void getData(int page,String key){
        loadDialog.show();
        String url = Url.API_URL + "/submitOrder/goods_search";
        // These entries go into the shared paramMap, so they stay in it for later requests made by
        // this activity.
        paramMap.put("p",String.valueOf(page));
        paramMap.put("key",key);
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp<List<PensionGoods>>>() {
            @Override
            public void onSuccess(BaseResp<List<PensionGoods>> response) {
                loadDialog.dismiss();
                if (response.isSuccess()) {
                    // Page 1 replaces earlier results, and any other page would append to them.
                    if(page==1){
                        searchAdapter.clearData();
                    }
                    searchAdapter.addData(response.getData());

                    // The empty view follows the adapter after the update, so a search with no
                    // hits shows it and a later search with hits hides it.
                    emptyV.setVisibility(searchAdapter.isEmpty()?View.VISIBLE:View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                loadDialog.dismiss();
                ToastUtil.show(context,"网络异常");
            }
        });
    }

    public void getGoodsTag(PensionGoods pensionGoods){
        String url = Url.API_URL + "/submitOrder/goods_tags";
        paramMap.put("id",pensionGoods.getId());
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp<List<GoodsTag>>>() {
            @Override
            public void onSuccess(BaseResp<List<GoodsTag>> response) {
                // The tag dialog opens only on a successful response; onFailure below does nothing
                // and no loading dialog is shown for this request.
                if (response.isSuccess()) {
                    selGoodsDialog(pensionGoods,response.getData());
                }
            }

            @Override
            public void onFailure(int statusCode) {

            }
        });
    }

    private void selGoodsDialog(PensionGoods pensionGoods,List<GoodsTag> tags){
        SelGoodsDialog selGoodsDialog=new SelGoodsDialog(context,pensionGoods,tags);
        selGoodsDialog.setOnSelectListener(new SelGoodsDialog.OnSelectListener() {
            @Override
            public void onSelect(ShopGoods goods) {
                // Posts the chosen goods on the default EventBus and then closes this screen, so
                // whatever needs the selection must get it from the bus.
                EventBus.getDefault().post(goods);
                finish();
            }
        });
        selGoodsDialog.show();
    }



}
