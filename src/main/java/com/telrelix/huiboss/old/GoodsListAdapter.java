/*
 * Renders PensionGoods rows for a ListView with the view-holder pattern. A new row is inflated and
 * its four child views are looked up once, and a reused row gets its Holder back from the view
 * tag. Each row shows the title, stock, price and a cover image.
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

public class GoodsListAdapter extends MyListviewAdapter<PensionGoods> {


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_goods_list, viewGroup, false);

            holder.img =  convertView.findViewById(R.id.img);
            holder.titleTx =  convertView.findViewById(R.id.title);
            holder.inventoryTx =  convertView.findViewById(R.id.inventory);
            holder.priceTx =  convertView.findViewById(R.id.price);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Example: inventory 12 and price 9.9 show as "库存：12" and "￥9.9".
        PensionGoods bean = getItem(position);
        holder.titleTx.setText(bean.getTitle());
        holder.inventoryTx.setText("库存："+bean.getInventory());
        holder.priceTx.setText("￥"+bean.getPrice());
        // The image URL is Url.IMG_URL joined to title_img; it is center-cropped, then given
        // corners rounded by 10 pixels, with the default_img color shown until it loads. Binding
        // to viewGroup ties the request to that view's lifecycle.
        Glide.with(viewGroup)
                .load(Url.IMG_URL + bean.getTitle_img())
                .transform(new CenterCrop(),
                        new RoundedCorners(10))
                .placeholder(R.color.default_img)
                .into(holder.img);
        return convertView;
    }



    class Holder {
        ImageView img;
        TextView titleTx, inventoryTx, priceTx;

    }
}
