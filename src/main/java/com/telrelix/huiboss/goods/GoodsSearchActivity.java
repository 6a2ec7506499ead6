/*
 * Searches goods by keyword and keeps a history of searched words, shown while the search box is
 * empty. The history is a list of strings stored as JSON under KEY_HISTORY. It is loaded once in
 * onCreate and rewritten whenever a word is added or deleted. A keyboard search or a history tap
 * goes through search, which stores the word and loads page 1 via getData; later pages reuse that
 * word. Result rows offer the same open, edit and display actions as the goods list.
 */
package com.telrelix.huiboss.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrelix.huiboss.MyListActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.bean.Goods;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.ListData;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.SpUtil;
import com.telrelix.huiboss.util.ToastUtil;
import com.net.myokhttp.BaseResp;

import java.util.ArrayList;
import java.util.List;

public class GoodsSearchActivity extends MyListActivity implements GoodsListAdapter.ActionListener {

    public static String KEY_HISTORY = "goods_search_history";

    GoodsListAdapter adapter;
    EditText edSearch;
    ListView historyListView;
    SearchHistoryAdapter historyAdapter;
    List<String> wordList = new ArrayList<>();

    /**
     * Keyword of the current search, set in search and sent by every page request after it.
     */
    String word;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_search);

        initListView();
        historyListView = (ListView) findViewById(R.id.history_list);
        historyAdapter = new SearchHistoryAdapter();
        historyAdapter.setDelegate(new SearchHistoryAdapter.EventDelegate() {
            @Override
            public void onDel(int position) {
                // Deletion removes the word by position, rewrites the whole stored list and
                // refreshes the rows.
                wordList.remove(position);
                SpUtil.save(KEY_HISTORY, new Gson().toJson(wordList));
                historyAdapter.notifyDataSetChanged();
            }
        });
        // Must run before setDataList, because getHistory can replace wordList with a new list
        // object.
        getHistory();
        historyAdapter.setDataList(wordList);
        historyListView.setAdapter(historyAdapter);

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A history tap fills the box, puts the cursor at the end and searches. It does
                // not move the word to the front of the history.
                String text = historyAdapter.getItem(position);
                edSearch.setText(text);
                edSearch.setSelection(text.length());
                historyListView.setVisibility(View.GONE);
                search(text);
            }
        });

        //listview
        listView.setDivider(getResources().getDrawable(R.drawable.divider_space));
        adapter = new GoodsListAdapter();
        adapter.setActionListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, GoodsDetailActivity.class);
                intent.putExtra("id", adapter.getItem(position).getId());
                startActivity(intent);
            }
        });

        // These listeners use edSearch, which is assigned further down; that works because they
        // only run after onCreate has finished.
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty box the screen closes. Otherwise the text is cleared, which shows
                // the history again through afterTextChanged. Results are cleared in both cases.
                if (edSearch.getText().toString().trim().isEmpty()) {
                    finish();
                } else {
                    edSearch.getEditableText().clear();
                }
                adapter.clearData();
            }
        });
        edSearch = (EditText) findViewById(R.id.ed_search);

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // History shows only while the box holds nothing but whitespace, for example "  ".
                if (s.toString().trim().isEmpty()) {
                    historyListView.setVisibility(View.VISIBLE);
                } else {
                    historyListView.setVisibility(View.GONE);
                }
            }
        });
        edSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String content = v.getText().toString().trim();
                // Returning false in every case leaves the key event to the default editor
                // handling.
                if (content.isEmpty()) {
                    return false;
                }
                // Only the search action saves the word and searches; other editor actions do
                // nothing here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    historyListView.setVisibility(View.GONE);
                    saveKey(content);
                    search(content);
                }
                return false;
            }
        });


    }

    @Override
    public void getData(int page) {
        String url = Url.API_URL + "/product/product_list";
        paramMap.put("p", String.valueOf(page));
        // key carries the word from search. Page 1 replaces the results and later pages are
        // appended, with mPage moving only on success.
        paramMap.put("key", word);
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp<ListData<Goods>>>() {
            @Override
            public void onSuccess(BaseResp<ListData<Goods>> resp) {
                loadComplete();
                if (resp.isSuccess()) {
                    if (page == 1) {
                        adapter.clearData();
                    }
                    mPage = page;
                    adapter.addData(resp.getData().getList());
                    setEmpty(adapter.isEmpty());
                }
            }

            @Override
            public void onFailure(int errorCode) {
                loadComplete();
            }
        });
    }

    public void search(String content) {
        // Hides the keyboard, shows the result list and starts again from page 1 with the new
        // word.
        hideSoft();
        listView.setVisibility(View.VISIBLE);
        word = content;
        getData(1);
    }

    public void hideSoft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when some view holds focus, since the window token comes
        // from that view.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void saveKey(String key) {
        // A word already in the history is neither added again nor moved. A new word goes to the
        // front; for example, [a, b] plus c gives [c, a, b].
        if (wordList.contains(key)) {
            return;
        }
        if (wordList == null) {
            wordList = new ArrayList<>();
        }
        wordList.add(0, key);
        Gson gson = new Gson();
        String json = gson.toJson(wordList);
        SpUtil.save(KEY_HISTORY, json);
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void updown(final Goods goods, final String display) {
        // Same display switch as in the goods list: on success the row is updated locally and the
        // list redrawn.
        paramMap.put("id", goods.getId());
        paramMap.put("display", display);
        MyOkHttp.getInstance().get(Url.API_URL + "/product/set_product_display", paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                ToastUtil.show(context, resp.getMsg());
                if (resp.isSuccess()) {
                    goods.setDisplay(display);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                ToastUtil.show(context, "网络异常,请稍后再试");
            }
        });
    }

    @Override
    public void edit(Goods goods) {
        // The edit screen reads the goods id under goodsId.
        Intent intent = new Intent(context, GoodsEditActivity.class);
        intent.putExtra("goodsId", goods.getId());
        startActivity(intent);
    }

    public void getHistory() {
        // An empty stored string means there is no history yet, and the initial empty list is
        // kept.
        String json = SpUtil.sp.getString(KEY_HISTORY, "");
        if (!json.isEmpty()) {
            Gson gson = new Gson();
            wordList = gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        }
    }

}
