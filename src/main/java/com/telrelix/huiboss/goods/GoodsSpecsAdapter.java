/*
 * Binds one row per product spec into a list and switches each row between an edit layout and a
 * display layout according to the editable flag. In edit mode the row shows edit and delete
 * controls. Otherwise it shows the hide toggle, the sold count and the flash-sale fields. Clicks
 * on edit, delete and hide all go to one shared listener, and the position stored in the clicked
 * view's tag is its only link back to the row. setEditable, setRushTime and setOnClickListener
 * only store state, so call them before the list is drawn or refresh it afterwards; setPension
 * also redraws.
 */
package com.telrelix.huiboss.goods;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrelix.huiboss.MyListviewAdapter;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.bean.GoodsDetail;

public class GoodsSpecsAdapter extends MyListviewAdapter<GoodsDetail.TagListBean> {
    boolean editable;
    //是否养老金商品
    boolean isPension;

    /**
     * Shared by every row, so the same time text appears on all of them.
     */
    public void setRushTime(String rushTime) {
        this.rushTime = rushTime;

    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setPension(boolean pension) {
        isPension = pension;
        notifyDataSetChanged();
    }

    String rushTime;
    View.OnClickListener onClickListener;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_specs, parent, false);
            holder.hideTx = convertView.findViewById(R.id.hide);
            holder.specsNameTx = convertView.findViewById(R.id.spec);
            holder.inventoryTx = convertView.findViewById(R.id.inventory);
            holder.soldNumTx = convertView.findViewById(R.id.sale_amount);
            holder.weightTx = convertView.findViewById(R.id.weight);
            holder.originalTx = convertView.findViewById(R.id.primary_price);
            holder.salePriceTx = convertView.findViewById(R.id.sale_price);
            holder.isVipTx = convertView.findViewById(R.id.is_vip);
            holder.vipPriceTx = convertView.findViewById(R.id.vip_price);
            holder.isRushTx = convertView.findViewById(R.id.isrush);
            holder.rushPriceTx = convertView.findViewById(R.id.rush_price);
            holder.rushTimeTx = convertView.findViewById(R.id.rush_time);
            holder.specsNameTx = convertView.findViewById(R.id.spec);
            holder.oprateV = convertView.findViewById(R.id.oprate);
            holder.delV = convertView.findViewById(R.id.del);
            holder.editV = convertView.findViewById(R.id.edit);
            holder.rushV = convertView.findViewById(R.id.rush_view);
            holder.rushTimeV = convertView.findViewById(R.id.rush_time_view);
            holder.pensionV = convertView.findViewById(R.id.pension_view);
            holder.pensionPriceTx = convertView.findViewById(R.id.pension_price);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        GoodsDetail.TagListBean bean = getItem(position);

        holder.specsNameTx.setText(bean.tagname);
        holder.inventoryTx.setText("库存：" + bean.inventory);
        holder.weightTx.setText("重量：" + bean.weight + "kg");
        holder.originalTx.setText(bean.original);
        holder.salePriceTx.setText(bean.price);
        holder.pensionPriceTx.setText(bean.pension_price);
        // is_vip, display and discount are each compared with "1" by calling equals on the field,
        // so each must be non-null. "1" shows 是 and any other value shows 否.
        holder.isVipTx.setText(bean.is_vip.equals("1") ? "是" : "否");
        holder.vipPriceTx.setText(bean.vip_price);
        // Set only when non-empty, so with an empty or null rushTime a recycled row keeps the time
        // text from its previous binding instead of being cleared.
        if (!TextUtils.isEmpty(rushTime)) {
            holder.rushTimeTx.setText(rushTime);
        }
        if (editable) {
            holder.oprateV.setVisibility(View.VISIBLE);
            holder.hideTx.setVisibility(View.GONE);

            // The position is written into the tag on every bind because a recycled view still
            // carries the tag of the row it showed before; the shared listener reads it back to
            // find the item.
            holder.editV.setTag(position);
            holder.delV.setTag(position);
            holder.editV.setOnClickListener(onClickListener);
            holder.delV.setOnClickListener(onClickListener);

            holder.rushV.setVisibility(View.GONE);
            holder.rushTimeV.setVisibility(View.GONE);
            holder.soldNumTx.setVisibility(View.GONE);
        } else {
            // A recycled row may have been bound in edit mode.
            holder.oprateV.setVisibility(View.GONE);
            holder.rushV.setVisibility(View.VISIBLE);
            holder.rushTimeV.setVisibility(View.VISIBLE);
            holder.soldNumTx.setVisibility(View.VISIBLE);
            holder.hideTx.setVisibility(View.VISIBLE);
            holder.hideTx.setTag(position);
            holder.hideTx.setOnClickListener(onClickListener);
            // display "1" means the spec is shown, so the button reads 隐藏 and is activated. Any
            // other value, for example "0", shows 已隐藏 with the button not activated.
            holder.hideTx.setText(bean.display.equals("1") ? "隐藏" : "已隐藏");
            holder.hideTx.setActivated(bean.display.equals("1"));
            holder.soldNumTx.setText("已售：" + bean.sale_amount);


            holder.isRushTx.setText(bean.discount.equals("1") ? "是" : "否");
            holder.rushPriceTx.setText(bean.discount_price);
        }

        return convertView;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Caches the row's child views so that findViewById runs only when a row is first inflated,
     * not on every rebind.
     */
    class Holder {
        TextView isVipTx;
        TextView specsNameTx;
        TextView inventoryTx;
        TextView weightTx;
        TextView originalTx;
        TextView salePriceTx;
        TextView vipPriceTx;
        TextView soldNumTx;
        TextView isRushTx;
        TextView rushPriceTx;
        TextView rushTimeTx;


        View oprateV;
        TextView hideTx;
        View delV;
        View editV;
        View rushV;
        View rushTimeV;
        View pensionV;
        TextView pensionPriceTx;

    }
}
