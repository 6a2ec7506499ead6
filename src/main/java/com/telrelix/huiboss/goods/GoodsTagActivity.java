/*
 * Lets the user pick up to four service tags from a list passed in as JSON and returns the choice
 * to the caller. The tags come from the "tags" extra and the preselected positions from the "sel"
 * extra. Both extras must be present, because the parsed list is handed to the adapter and the
 * positions are copied into a HashSet. A counter shows how many of four are chosen and updates on
 * every selection change. Tapping the right-hand title view returns the chosen positions and the
 * matching tags as JSON under the same two keys.
 */
package com.telrelix.huiboss.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.bean.GoodsDetail;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoodsTagActivity extends BaseActivity {


    List<GoodsDetail.ServiceTagBean> tagList;
    TextView countTx;
    TagFlowLayout flowLayout;
    ArrayList<Integer> selTagPList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_tag);
        title("商品标签");
        back();
        String json = getIntent().getStringExtra("tags");
        tagList = new Gson().fromJson(json, new TypeToken<List<GoodsDetail.ServiceTagBean>>() {
        }.getType());
        selTagPList = getIntent().getIntegerArrayListExtra("sel");
        countTx = (TextView) findViewById(R.id.count);
        flowLayout = (TagFlowLayout) findViewById(R.id.flowlayout);
        // Caps the selection at four, which matches the "/4" shown in the counter.
        flowLayout.setMaxSelectCount(4);
        TagAdapter<GoodsDetail.ServiceTagBean> tagAdapter = new TagAdapter<GoodsDetail.ServiceTagBean>(tagList) {
            @Override
            public View getView(FlowLayout parent, int position, GoodsDetail.ServiceTagBean tagBean) {
                TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, flowLayout, false);
                tv.setText(tagBean.c_name);
                return tv;
            }
        };
        // Positions are indexes into tagList; the HashSet drops repeated positions before they
        // reach the adapter.
        Set<Integer> selSet = new HashSet<>(selTagPList);
        tagAdapter.setSelectedList(selSet);
        flowLayout.setAdapter(tagAdapter);

        countTx.setText(selTagPList.size() + "/4");

        flowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                countTx.setText(selectPosSet.size() + "/4");
            }
        });
        findViewById(R.id.right).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.right) {
            List<GoodsDetail.ServiceTagBean> selectList = new ArrayList<>();
            Set<Integer> selectSet = flowLayout.getSelectedList();
            // Each selected position maps back to its tag by index, so the returned list follows
            // the selected set's iteration order. The positions are sent back too, so the caller
            // can reopen this screen with the same selection.
            for (Integer i : selectSet) {
                GoodsDetail.ServiceTagBean bean = tagList.get(i);
                selectList.add(bean);
            }
            Intent data = new Intent();
            data.putIntegerArrayListExtra("sel", new ArrayList<>(flowLayout.getSelectedList()));
            data.putExtra("tags", new Gson().toJson(selectList));
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
