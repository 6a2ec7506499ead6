/*
 * List adapter for product rows. Each row shows the image, title, add time and sales count, plus a
 * status label and up to two buttons picked from display and audit. Button taps do no work here
 * and go to the ActionListener the owner sets through setActionListener, which must be set before
 * any tap.
 */
package com.telrelix.huiboss.goods;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.telrelix.huiboss.MyListviewAdapter;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.bean.Goods;
import com.telrelix.huiboss.contant.Url;

public class GoodsListAdapter extends MyListviewAdapter<Goods> {
    String UP = "0";//0上架
    String DOWN = "1";//1下架
    ActionListener actionListener;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        View view;
        // Views are inflated only when no row is recycled. The holder kept in the view's tag
        // avoids looking them up again on reuse.
        if (convertView == null) {
            holder = new Holder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods, parent, false);
            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.statusTx = (TextView) view.findViewById(R.id.status);
            holder.titleTx = (TextView) view.findViewById(R.id.title);
            holder.addTimeTx = (TextView) view.findViewById(R.id.addtime);
            holder.soldNumTx = (TextView) view.findViewById(R.id.sold_num);
            holder.btn1 = (TextView) view.findViewById(R.id.btn1);
            holder.btn2 = (TextView) view.findViewById(R.id.btn2);
            view.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            view = convertView;
        }
        final Goods goods = getItem(position);
        holder.titleTx.setText(goods.getTitle());
        holder.addTimeTx.setText(goods.getAddtime());
        holder.soldNumTx.setText("已售：" + goods.getAll_sale_num());
        // Crops to the view first and then rounds the corners with radius 10, so the corners are
        // cut on the final cropped image.
        Glide.with(parent).load(Url.IMG_URL + goods.getTitle_img()).transform(
                new CenterCrop(),
                new RoundedCorners(10)
        ).placeholder(R.color.default_img).into(holder.img);

        // There are four cases. Display "0" with audit "2", and any other display with audit "2",
        // both show under review with no buttons. Display "0" otherwise is listed, with a delist
        // button. Anything else is delisted, with edit and list buttons. Every branch sets both
        // buttons' visibility, because a recycled row may still show the previous item's buttons.
        if (goods.getDisplay().equals(UP)) {
            // 上下架审核中
            if (goods.getAudit().equals("2")) {
                holder.btn1.setVisibility(View.GONE);
                holder.btn2.setVisibility(View.GONE);
                holder.statusTx.setText("审核中");
                holder.statusTx.setBackgroundResource(R.drawable.shape_goods_state_check);
            } else {
                // 上架
                holder.statusTx.setText("已上架");
                holder.statusTx.setBackgroundResource(R.drawable.shape_goods_state_up);
                holder.btn1.setText("下架");
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn2.setVisibility(View.GONE);
                // Listeners are replaced on each bind, so they act on the goods at this position
                // and not on a recycled row's old item.
                holder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //下架
                        actionListener.updown(goods, DOWN);
                    }
                });
            }
        } else {
            // 上架审核中
            if (goods.getAudit().equals("2")) {
                holder.btn1.setVisibility(View.GONE);
                holder.btn2.setVisibility(View.GONE);
                holder.statusTx.setText("审核中");
                holder.statusTx.setBackgroundResource(R.drawable.shape_goods_state_check);
            } else {

                //下架
                holder.btn1.setText("编辑");
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn2.setVisibility(View.VISIBLE);
                holder.statusTx.setText("已下架");
                holder.statusTx.setBackgroundResource(R.drawable.shape_goods_state_down);
                holder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //编辑
                        actionListener.edit(goods);
                    }
                });
                holder.btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //上架
                        actionListener.updown(goods, UP);
                    }
                });
            }
        }
        return view;
    }

    /**
     * Holds a row's child views so rebinding skips findViewById.
     */
    class Holder {
        TextView titleTx, addTimeTx, soldNumTx, statusTx;
        TextView btn1, btn2;
        ImageView img;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    /**
     * display carries the display value to request: UP "0" or DOWN "1".
     */
    interface ActionListener {
        /**
         * Called when a delisted product's edit button is tapped.
         */
        void edit(Goods goods);

        /**
         * Called to list (UP) or delist (DOWN) the given product.
         */
        void updown(Goods goods,String display);
    }
}
