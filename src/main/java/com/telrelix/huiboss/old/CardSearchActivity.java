/*
 * Searches cards by a typed term and lets the user pick one, returning the chosen OldCard to the
 * caller as the "card" extra with RESULT_OK. The search key on the keyboard stores the term and
 * loads page 1. getData takes a page number and reuses the stored term, so later pages add to the
 * same result list.
 */
package com.telrelix.huiboss.old;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.telrelix.huiboss.MyListActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.ToastUtil;
import com.net.myokhttp.BaseResp;

import java.util.List;

/**
 * 助老卡搜索
 */
public class CardSearchActivity extends MyListActivity {

    CardAdapter adapter;

    EditText edSearch;

    /**
     * This is the term last searched; getData sends it so that later pages match the first one.
     */
    String word;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_search);
        initListView();
        listView.setDivider(getResources().getDrawable(R.drawable.divider_space));
        adapter = new CardAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The tapped OldCard goes back whole as an extra, so it must be parcelable or
                // serializable.
                intent.putExtra("card", adapter.getItem(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edSearch = (EditText) findViewById(R.id.ed_search);
        edSearch.requestFocus();


        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Blank input is ignored, and a non-blank term searches only on the search action.
                // Returning false lets the default editor handling run as well.
                String word = v.getText().toString().trim();
                if (word.isEmpty()) return false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(word);
                }
                return false;
            }
        });

    }

    @Override
    public void getData(final int page) {
        loadDialog.show();
        final String url = Url.API_URL + "/submitOrder/search_aged";
        paramMap.put("card", word);
        paramMap.put("p", String.valueOf(page));
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp<List<OldCard>>>() {
            @Override
            public void onSuccess(BaseResp<List<OldCard>> resp) {
                loadComplete();
                if (resp.isSuccess()) {
                    // Page 1 replaces the list and later pages are added to it. mPage advances
                    // only on success, so a refused page leaves the current page number unchanged.
                    if (page == 1) {
                        adapter.clearData();
                    }
                    mPage = page;
                    adapter.addData(resp.getData());
                } else {
                    ToastUtil.show(context, resp.getMsg());
                }
                // The empty state is refreshed for every parsed response, refusals included.
                setEmpty(adapter.isEmpty());
            }

            @Override
            public void onFailure(int statusCode) {
                loadComplete();
            }
        });


    }

    public void search(String word) {
        hideSoft();
        listView.setVisibility(View.VISIBLE);
        // The term is stored before getData, which reads it from this field.
        this.word = word;
        getData(1);
    }

    /**
     * Hides the keyboard through whichever view currently has focus; when no view has focus,
     * nothing is hidden.
     */
    public void hideSoft() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //如果window上有获取焦点的view
        if (getCurrentFocus() != null) {
            //用该view的token隐藏软键盘
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
