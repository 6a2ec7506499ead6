/*
 * Binds cart lines (ShopGoods) to list rows, showing title, tag, price, count and a rounded
 * thumbnail. Row views are recycled through a Holder kept in the view's tag. A tap on a row's
 * delete icon passes that row's position to actionListener, which the owning screen must set
 * before the list is shown.
 */
package com.telrelix.huiboss.old;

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
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.util.OnClickListener;

public class ShopGoodsListAdapter extends MyListviewAdapter<ShopGoods> {
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflates and looks up the child views only for a fresh row; a recycled row reuses the
        // Holder stored in its tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopgoods, parent, false);
            holder.img = convertView.findViewById(R.id.img);
            holder.titleTx = convertView.findViewById(R.id.title);
            holder.delV = convertView.findViewById(R.id.del);
            holder.tagTx = convertView.findViewById(R.id.tag);
            holder.priceTx = convertView.findViewById(R.id.price);
            holder.numTx = convertView.findViewById(R.id.num);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ShopGoods item = getItem(position);

        holder.titleTx.setText(item.getP_title());
        holder.tagTx.setText(item.getTagname());
        holder.priceTx.setText("￥" + item.getPrice());
        holder.numTx.setText("x" + item.getNumber());
        Glide.with(parent)
                .load(Url.IMG_URL + item.getP_title_img())
                .transform(new CenterCrop(), new RoundedCorners(10))
                .placeholder(R.color.default_img)
                .into(holder.img);

        // A new listener is set on each bind, so a recycled row reports its current position and
        // not the one it was first built for.
        holder.delV.setOnClickListener(new OnClickListener() {
            @Override
            protected void onclick(View v) {
                actionListener.onDel(position);
            }
        });
        return convertView;
    }

    /**
     * Null until setActionListener is called; a delete tap before then would throw
     * NullPointerException.
     */
    ActionListener actionListener;

    interface ActionListener {
        void onDel(int position);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }


    class Holder {
        ImageView img;
        TextView titleTx;
        ImageView delV;
        TextView tagTx;
        TextView priceTx;
        TextView numTx;
    }

}
