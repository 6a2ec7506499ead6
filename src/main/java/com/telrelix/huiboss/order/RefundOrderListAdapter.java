/*
 * Binds refund orders into list rows, reusing recycled views through the Holder. Each row shows
 * status, time, receiver, delivery type and total, plus either one product in detail or a strip of
 * thumbnails. Which action buttons appear depends on the status. Taps are passed to the
 * OnActionListener, so the screen that owns the list performs the actual work.
 */
package com.telrelix.huiboss.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.telrelix.huiboss.MyListviewAdapter;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.util.DisplayUtil;
import com.telrelix.huiboss.widget.SquareImageView;

/**
 * 商城订单适配器
 */
public class RefundOrderListAdapter extends MyListviewAdapter<Order> {
    /**
     * Must be set through setActionListener before any button is tapped; every click handler calls
     * it directly.
     */
    OnActionListener actionListener;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row looks up its child views once and stores them in the tag; recycled rows read
        // them back from the tag.
        final Holder holder;
        View contentView = convertView;
        if (convertView == null) {
            holder = new Holder();
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
            holder.singleView = contentView.findViewById(R.id.one_goods);
            holder.multiGoodsView = contentView.findViewById(R.id.multi_goods);
            holder.goodsContainer = contentView.findViewById(R.id.goods_container);
            holder.statuTx = contentView.findViewById(R.id.status);
            holder.statuInfoTx = contentView.findViewById(R.id.statu_info);
            holder.addTimeTx = contentView.findViewById(R.id.order_time);
            holder.addressTx = contentView.findViewById(R.id.address);
            holder.receiverTx = contentView.findViewById(R.id.receiver);
            holder.deliverTypeTx = contentView.findViewById(R.id.deliver_type);
            holder.oneImg = contentView.findViewById(R.id.sdv_one);
            holder.titleOneTx = contentView.findViewById(R.id.tv_title_one);
            holder.specsOneTx = contentView.findViewById(R.id.specs);
            holder.priceOneTx = contentView.findViewById(R.id.price_one);
            holder.numOneTx = contentView.findViewById(R.id.num_one);
            holder.multiPriceTx = contentView.findViewById(R.id.multi_price);
            holder.multiNumTx = contentView.findViewById(R.id.multi_num);
            holder.totalPriceTx = contentView.findViewById(R.id.total_pirce);
            holder.btn1 = contentView.findViewById(R.id.btn1);
            holder.btn2 = contentView.findViewById(R.id.btn2);
            holder.tagView = contentView.findViewById(R.id.tag);
            contentView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final Order order = getItem(position);
        // The tag badge is shown only for order_type 1.
        holder.tagView.setVisibility(order.getOrder_type() == 1 ? View.VISIBLE : View.GONE);
        // One image selects the single-product layout and two or more select the thumbnail strip.
        // With zero images, both are hidden.
        holder.singleView.setVisibility(order.getImgs().size() == 1 ? View.VISIBLE : View.GONE);
        holder.multiGoodsView.setVisibility(order.getImgs().size() > 1 ? View.VISIBLE : View.GONE);
        holder.statuTx.setText(OrderStatus.refundStatusMap.get(order.getStatus()));
        holder.statuInfoTx.setVisibility(View.GONE);

        // Listeners are reassigned on every bind because a recycled row may still hold handlers
        // for a previous order. Here btn1 approves and btn2 rejects, the reverse of the detail
        // screen's order.
        if (order.getStatus().equals("2")) {
            holder.btn1.setVisibility(View.VISIBLE);
            holder.btn2.setVisibility(View.VISIBLE);
            holder.btn1.setText("审核通过");
            holder.btn2.setText("拒绝退款");
            holder.btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onAgreeRefund(order);
                }
            });
            holder.btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onRejectRefund(order);
                }
            });
        } else if (order.getStatus().equals("4")) {
            holder.btn1.setVisibility(View.GONE);
            holder.btn2.setVisibility(View.GONE);
        } else {
            holder.btn1.setVisibility(View.VISIBLE);
            holder.btn2.setVisibility(View.GONE);
            holder.btn1.setText("删除订单");
            holder.btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onRejectDelete(order);
                }
            });
        }
        holder.addTimeTx.setText(order.getAddtime());
        holder.receiverTx.setText(order.getContact());
        holder.addressTx.setText(order.getAddress());
        holder.deliverTypeTx.setText(DeliverConstant.typeMap.get(order.getSend_type()));
        holder.totalPriceTx.setText("￥" + order.getSettle_amount());
        // Single product: the image is centre-cropped with 10 px rounded corners, and title, spec,
        // unit price and quantity are filled in.
        if (order.getImgs().size() == 1) {
            Order.ImgsBean imgBean = order.getImgs().get(0);
            Glide.with(parent)
                    .load(Url.IMG_URL + imgBean.getImg())
                    .transform(new CenterCrop(), new RoundedCorners(10))
                    .placeholder(R.color.default_img)
                    .into(holder.oneImg);
            holder.titleOneTx.setText(imgBean.getP_title());
            holder.specsOneTx.setText(imgBean.getTagname());
            holder.priceOneTx.setText("￥" + imgBean.getPrice());
            holder.numOneTx.setText("x" + imgBean.getNumber());
        } else {
            // The container is cleared first so that a recycled row does not keep the previous
            // order's thumbnails.
            holder.goodsContainer.removeAllViews();
            for (Order.ImgsBean goodsBean : order.getImgs()) {
                SquareImageView goodsImg = new SquareImageView(parent.getContext());
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The 10 dp gap is converted to pixels for the margin.
                params.rightMargin = (int) DisplayUtil.dp2px(10);
                goodsImg.setLayoutParams(params);
                Glide.with(parent)
                        .load(Url.IMG_URL + goodsBean.getImg())
                        .placeholder(R.color.default_img)
                        .into(goodsImg);
                holder.goodsContainer.addView(goodsImg);
            }
            holder.multiPriceTx.setText("￥" + order.getAmount());
            holder.multiNumTx.setText("共" + order.getPro_num() + "件");
        }
        return contentView ;
    }

    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Implemented by the hosting screen; each method receives the Order of the row whose button
     * was tapped.
     */
    interface OnActionListener {
        void onAgreeRefund(Order order);

        void onRejectRefund(Order order);

        void onRejectDelete(Order order);
    }

    /**
     * Caches one row's child views so that binding skips repeated findViewById calls.
     */
    class Holder {
        TextView statuTx;
        TextView statuInfoTx;
        TextView addTimeTx;
        TextView addressTx;
        TextView receiverTx;
        TextView deliverTypeTx;
        ImageView oneImg;
        TextView titleOneTx;
        TextView specsOneTx;
        TextView priceOneTx;
        TextView numOneTx;
        TextView multiPriceTx;
        TextView multiNumTx;
        TextView totalPriceTx;
        TextView btn1;
        TextView btn2;
        View singleView;
        View multiGoodsView;
        LinearLayout goodsContainer;
        View tagView;
    }

}
