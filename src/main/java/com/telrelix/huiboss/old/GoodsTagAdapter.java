/*
 * Supplies the views of a flow-layout tag group, one per GoodsTag, each showing the tag's name in
 * an item_specs_tag view. Selecting or unselecting a tag sets the activated state of its tv_tag
 * text view, so the layout can style chosen tags through that state.
 */
package com.telrelix.huiboss.old;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telrelix.huiboss.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class GoodsTagAdapter extends TagAdapter<GoodsTag> {


    public GoodsTagAdapter(List<GoodsTag> datas) {
        super(datas);
    }

    @Override
    public View getView(FlowLayout flowLayout, int i, GoodsTag info) {
        View view = LayoutInflater.from(flowLayout.getContext())
                .inflate(R.layout.item_specs_tag, flowLayout, false);

        TextView textView = view.findViewById(R.id.tv_tag);
        textView.setText(info.getTagname());
        return view;
    }

    @Override
    public void onSelected(int position, View view) {
        view.findViewById(R.id.tv_tag).setActivated(true);
    }

    @Override
    public void unSelected(int position, View view) {
        view.findViewById(R.id.tv_tag).setActivated(false);
    }
}
