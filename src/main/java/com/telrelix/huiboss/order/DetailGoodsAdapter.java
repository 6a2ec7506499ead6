/*
 * Binds ProListBean goods into item_detail_goods rows using the view-holder pattern. A new row is
 * inflated and its child views are cached in a Holder stored as the row's tag, while a recycled
 * row reuses that tag. Every call then loads the image and fills in the title, spec tag name,
 * price and quantity for the given position.
 */
package com.telrelix.huiboss.order;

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
import com.telrelix.huiboss.bean.ProListBean;
import com.telrelix.huiboss.contant.Url;

public class DetailGoodsAdapter extends MyListviewAdapter<ProListBean> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailGoodsAdapter.Holder holder;
        if (convertView == null) {
            holder = new DetailGoodsAdapter.Holder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail_goods, parent, false);
            holder.img =  (ImageView) convertView.findViewById(R.id.img);
            holder.titleTx =  (TextView) convertView.findViewById(R.id.title);
            holder.specsTx =  (TextView) convertView.findViewById(R.id.specs);
            holder.priceTx =  (TextView) convertView.findViewById(R.id.price);
            holder.numTx =  (TextView) convertView.findViewById(R.id.num);
            convertView.setTag(holder);
        } else {
            holder = (DetailGoodsAdapter.Holder) convertView.getTag();
        }

        ProListBean goods = getItem(position);
        // The image path is appended to Url.IMG_URL. Glide centre-crops it, then rounds the
        // corners with radius 10, and shows the default_img colour while loading.
        Glide.with(parent.getContext())
                .load(Url.IMG_URL+goods.getTitle_img())
                .transform(new CenterCrop(), new RoundedCorners(10))
                .placeholder(R.color.default_img).into(holder.img);
        holder.titleTx.setText(goods.getP_title());
        holder.specsTx.setText(goods.getTagname());
        // Price gets a ￥ prefix and quantity an "x" prefix, so a price of 12.5 and number 2 show
        // as ￥12.5 and x2.
        holder.priceTx.setText("￥"+goods.getPrice());
        holder.numTx.setText("x"+goods.getNumber());
        return convertView;
    }

    /**
     * Caches the five child views of one row so a recycled row skips findViewById.
     */
    class Holder {
        ImageView img;
        TextView titleTx, specsTx, priceTx, numTx;
    }
}
