/*
 * Binds each Order in the list to an order row. getView inflates the row once and caches its
 * subviews in a Holder kept in the view tag. It then fills status text, goods preview, contact and
 * delivery fields from the order. The status string, together with send_type, picks the
 * explanatory line and decides whether the single action button btn1 shows, what it says and which
 * OnActionListener method it calls. Every click handler hands the bound Order to the listener set
 * through setActionListener, so the owner does the network work and the adapter only reflects the
 * order's fields when it next redraws.
 */
package com.telrelix.huiboss.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.telrelix.huiboss.MyListviewAdapter;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.util.DisplayUtil;
import com.telrelix.huiboss.widget.SquareImageView;

/**
 * getItem(position) comes from the base class; this subclass only builds and fills the row view.
 */
public class OrderListAdapter extends MyListviewAdapter<Order> {

    /**
     * Receives every button and call click; the handlers dereference it directly, so it has to be
     * set before any row can be tapped.
     */
    OnActionListener actionListener;

    /**
     * View cache stored with setTag on each inflated row, so a reused row skips the findViewById
     * calls; fields named One belong to the single-goods layout and the multi fields to the
     * multi-goods strip.
     */
    class Holder {

        View callView;
        View singleView, multiGoodsView,tagView;
        LinearLayout goodsContainer;
        TextView statuTx, statuInfoTx, addTimeTx, addressTx, receiverTx, deliverTypeTx, btn1;
        //单品订单
        ImageView oneImg;
        TextView titleOneTx, specsOneTx, priceOneTx, numOneTx;
        //多品订单
        TextView multiPriceTx, multiNumTx;

        TextView totalPriceTx;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        final View v;
        // A null convertView means there is no row to reuse: inflate with attachToRoot false
        // because the ListView adds the row itself, and look up every subview once.
        if (convertView == null) {
            holder = new Holder();
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
            holder.singleView = v.findViewById(R.id.one_goods);
            holder.multiGoodsView = v.findViewById(R.id.multi_goods);
            holder.goodsContainer = v.findViewById(R.id.goods_container);
            holder.statuTx = v.findViewById(R.id.status);
            holder.statuInfoTx = v.findViewById(R.id.statu_info);
            holder.addTimeTx = v.findViewById(R.id.order_time);
            holder.addressTx = v.findViewById(R.id.address);
            holder.receiverTx = v.findViewById(R.id.receiver);
            holder.deliverTypeTx = v.findViewById(R.id.deliver_type);
            holder.callView = v.findViewById(R.id.call);
            holder.oneImg = v.findViewById(R.id.sdv_one);
            holder.titleOneTx = v.findViewById(R.id.tv_title_one);
            holder.specsOneTx = v.findViewById(R.id.specs);
            holder.priceOneTx = v.findViewById(R.id.price_one);
            holder.numOneTx = v.findViewById(R.id.num_one);
            holder.multiPriceTx = v.findViewById(R.id.multi_price);
            holder.multiNumTx = v.findViewById(R.id.multi_num);
            holder.totalPriceTx = v.findViewById(R.id.total_pirce);
            holder.btn1 = v.findViewById(R.id.btn1);
            holder.tagView=v.findViewById(R.id.tag);
            v.setTag(holder);
        } else {
            // A reused row carries the Holder that was made when it was inflated.
            v = convertView;
            holder = (Holder) v.getTag();
        }

        Order order = getItem(position);
        // tagView shows only for order_type 1, the same value the fragment uses to choose which
        // detail screen to open.
        holder.tagView.setVisibility(order.getOrder_type()==1?View.VISIBLE:View.GONE);
        // The image count picks the layout: exactly one image shows the single-goods block, two or
        // more show the multi-goods strip, and zero hides both.
        holder.singleView.setVisibility(order.getImgs().size() == 1 ? View.VISIBLE : View.GONE);
        holder.multiGoodsView.setVisibility(order.getImgs().size() > 1 ? View.VISIBLE : View.GONE);
        // Status codes are strings; the label is looked up in OrderStatus.statusMap by the same
        // codes the branches below compare.
        holder.statuTx.setText(OrderStatus.statusMap.get(order.getStatus()));

        // The value is concatenated as it is, not formatted: a settle_amount of 12.5 shows as
        // ￥12.5.
        holder.totalPriceTx.setText("￥" + order.getSettle_amount());

        holder.multiNumTx.setText("共" + order.getPro_num() + "件");
        //呼叫用户
        holder.callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.callUser(order);
            }
        });
        // recycled rows may have hidden the status info or shown another order's button
        holder.statuInfoTx.setVisibility(View.VISIBLE);
        holder.btn1.setVisibility(View.GONE);
        //取消订单
        if (order.getStatus().equals("1")) {
            holder.statuInfoTx.setVisibility(View.GONE);
            //商家取消订单
        } else if (order.getStatus().equals("51")) {
            holder.statuInfoTx.setText("取消原因：" + order.getRemove_reason());
            //客户确认收货
        } else if (order.getStatus().equals("7")) {
            //自动确认收货
            if (order.getSend_type().equals("1") || order.getSend_type().equals("4")) {
                if (order.getAuto_complete().equals("1")) {
                    holder.statuInfoTx.setText("用户已确认收货");
                } else {
                    holder.statuInfoTx.setText("自动确认收货");
                }
            } else {
                holder.statuInfoTx.setText("用户已确认收货");
            }
            // Only send type 1 keeps a button after completion, and it calls onLinkSender with the
            // order.
            if (order.getSend_type().equals("1")) {
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setText("联系快递员");
                holder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onLinkSender(order);
                    }
                });
            } else {
                holder.btn1.setVisibility(View.GONE);
            }
        } else if (order.getStatus().equals("11")) {
//待商家确认
            holder.statuInfoTx.setText("自动确认时间：" + order.getAutomatic_receive_order() + "分钟");
            // Status 11 is the only state that offers onConfirmOrder; on success the fragment
            // moves the order to 21 or 2, and the row is redrawn under those branches.
            holder.btn1.setVisibility(View.VISIBLE);
            holder.btn1.setText("确认订单");
            holder.btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onConfirmOrder(order);
                }
            });
        }  else if (order.getStatus().equals("21")) {
            holder.statuInfoTx.setText("商家已确认订单,等待快送员接单");
            holder.btn1.setVisibility(View.GONE);
        }else if (order.getStatus().equals("31")) {

            if (order.getSend_type().equals("1")) {
                holder.statuInfoTx.setText("快送员已送达，等待用户确认");
            } else if (order.getSend_type().equals("4")) {
                holder.statuInfoTx.setText("商户已送达，等待用户确认");
            }

            holder.btn1.setVisibility(View.GONE);
        }else if (order.getStatus().equals("2")) {
            // In status 2, send_type decides the step: 1 only contacts the courier, 2 calls
            // confirmReady, 3 calls dispatchPackage and 4 calls confirmSend; any other send type
            // leaves btn1 hidden.
            if (order.getSend_type().equals("1")) {
                holder.statuInfoTx.setText("快送员已接单，待取货");
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setText("联系快递员");
                holder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onLinkSender(order);
                    }
                });

            } else if (order.getSend_type().equals("2")) {
                //上门自提
                holder.statuInfoTx.setText("商家待发货");
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setText("备货完成");
                holder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.confirmReady(order);
                    }
                });
            } else if (order.getSend_type().equals("3")) {
                //在线下单
                holder.statuInfoTx.setText("商家待发货");
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setText("立即发货");
                holder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.dispatchPackage(order);
                    }
                });
            } else if (order.getSend_type().equals("4")) {
                //商家配送
                holder.statuInfoTx.setText("商家待发货");
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setText("确认配送");
                holder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.confirmSend(order);
                    }
                });
            }
        } else if (order.getStatus().equals("3")) {

            // In status 3, send type 2 offers liftVerify and send type 4 offers confirmArrive;
            // these are the follow-ups to the status-3 updates the fragment makes after
            // confirmReady and confirmSend.
            if (order.getSend_type().equals("1")) {
                holder.statuInfoTx.setText("快递员已取货");
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setText("联系快递员");
                holder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onLinkSender(order);
                    }
                });
            } else if (order.getSend_type().equals("2")) {
                //上门自提
                holder.statuInfoTx.setText("等待用户确认");
                holder.btn1.setText("自提验证");
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.liftVerify(order);
                    }
                });

            } else if (order.getSend_type().equals("3")) {
                //在线下单
                holder.statuInfoTx.setText("等待用户确认");
                holder.btn1.setVisibility(View.GONE);
            } else if (order.getSend_type().equals("4")) {
                //商家配送
                holder.statuInfoTx.setText("商户送货中");
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setText("确认送达");
                holder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.confirmArrive(order);
                    }
                });

            }
        }

        holder.addTimeTx.setText(order.getAddtime());
        holder.receiverTx.setText(order.getContact());
        holder.addressTx.setText(order.getAddress());
        // The delivery label is looked up by send_type in DeliverConstant.typeMap.
        holder.deliverTypeTx.setText(DeliverConstant.typeMap.get(order.getSend_type()));
        // Repeats the image-count split of the visibility checks; an empty list falls to the else
        // branch, which only empties the hidden strip.
        if (order.getImgs().size() == 1) {
            Order.ImgsBean bean = order.getImgs().get(0);
            // Glide.with(parent) ties the load to the list view's lifecycle; CenterCrop runs
            // before RoundedCorners(10), so the corners are rounded on the already cropped image,
            // and the placeholder colour shows until the image arrives.
            Glide.with(parent)
                    .load(Url.IMG_URL + bean.getImg())
                    .transform(new CenterCrop(),
                            new RoundedCorners(10))
                    .placeholder(R.color.default_img)
                    .into(holder.oneImg);

            holder.titleOneTx.setText(bean.getP_title());
            holder.specsOneTx.setText(bean.getTagname());
            holder.priceOneTx.setText("￥" + bean.getPrice());
            // A number of 3 shows as x3.
            holder.numOneTx.setText("x" + bean.getNumber());
        } else {
            // A reused row still holds the previous order's thumbnails, so they are removed first;
            // without this step the images would pile up.
            holder.goodsContainer.removeAllViews();
            for (Order.ImgsBean bean : order.getImgs()) {
                // One thumbnail is created for each goods item on every bind; it fills the strip's
                // height and has a 10 dp right gap, converted to pixels.
                SquareImageView imageView = new SquareImageView(parent.getContext());
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
                layoutParams.rightMargin = (int) DisplayUtil.dp2px(10);
                imageView.setLayoutParams(layoutParams);
                Glide.with(parent)
                        .load(Url.IMG_URL + bean.getImg())
                        .placeholder(R.color.default_img)
                        .into(imageView);
                holder.goodsContainer.addView(imageView);
            }
            // The multi layout shows amount, while the footer total above uses settle_amount.
            holder.multiPriceTx.setText("￥" + order.getAmount());
            holder.numOneTx.setText("共" + order.getPro_num() + "件");
        }

        return v;
    }

    /**
     * The owner calls this before rows can be tapped; the fragment passes itself.
     */
    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Callbacks for the row buttons, each given the Order bound to that row; the adapter only
     * chooses which one a button calls.
     */
    interface OnActionListener {
        void onLinkSender(Order order);

        void onConfirmOrder(Order order);

        void confirmReady(Order order);

        void confirmSend(Order order);

        void confirmArrive(Order order);

        void dispatchPackage(Order order);

        void callUser(Order order);

        void liftVerify(Order order);
    }
}
