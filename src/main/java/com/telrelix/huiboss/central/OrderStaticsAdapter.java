/*
 * Binds each order in the statistics list to a row showing status, number, time, delivery type and
 * settle amount, with a nested list of the order's refunds. Rows reuse their views through a
 * Holder stored as the view tag. Taps go to the OprateListener: the info label reports the order,
 * and the detail label in the nested RefundOrderAdapter reports a refund. That inner class is not
 * static, so it can reach the same listener.
 */
package com.telrelix.huiboss.central;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telrelix.huiboss.MyListviewAdapter;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.order.DeliverConstant;
import com.telrelix.huiboss.order.OrderStatus;

/**
 * 订单统计列表的适配器
 */
public class OrderStaticsAdapter extends MyListviewAdapter<OrderStatic.ListBean> {

    /**
     * Both click handlers call this without a null check, so it must be set before any row is
     * tapped.
     */
    OprateListener oprateListener;

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        Holder holder;
        View view;
        // A new row inflates its layout and stores its views in a Holder tag. A recycled row reads
        // them back instead of looking them up again.
        if (convertView == null) {
            holder = new Holder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_statics, parent, false);
            holder.statuTx = view.findViewById(R.id.tv_status);
            holder.infoTx = view.findViewById(R.id.tv_info);
            holder.orderNoTx = view.findViewById(R.id.order_no);
            holder.orderTimeTx = view.findViewById(R.id.order_time);
            holder.sendTypeTx = view.findViewById(R.id.deliver_type);
            holder.settleAmountTx = view.findViewById(R.id.settle_amount);
            holder.refundList = view.findViewById(R.id.refund_list);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag();
        }
        final OrderStatic.ListBean order = getItem(position);
        // Status and delivery type are shown through lookup maps keyed by the order's codes.
        holder.statuTx.setText(OrderStatus.statusMap.get(order.getStatus()));
        holder.orderNoTx.setText(order.getOrder_number());
        holder.orderTimeTx.setText(order.getAddtime());
        holder.sendTypeTx.setText(DeliverConstant.typeMap.get(order.getSend_type()));
        holder.settleAmountTx.setText("¥" + order.getSettle_amount());

        // A new refund adapter is created on every bind, including for recycled rows, so the
        // nested list always shows this order's refunds.
        RefundOrderAdapter adapter = new RefundOrderAdapter();
        adapter.setDataList(order.getRefund_list());
        holder.refundList.setAdapter(adapter);

        // The listener is replaced on each bind, so a recycled row reports the order it now shows.
        holder.infoTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oprateListener.clickInfo(order);
            }
        });
        return view;
    }

    public void setOprateListener(OprateListener oprateListener) {
        this.oprateListener = oprateListener;
    }

    interface OprateListener {
        void clickInfo(OrderStatic.ListBean order);

        void clickServeInfo(OrderStatic.ListBean.RefundBean refund);

    }

    class Holder {
        TextView statuTx;
        TextView infoTx;
        TextView orderNoTx;// 订单编号
        TextView orderTimeTx;// 下单时间
        TextView sendTypeTx;// 配送方式
        TextView settleAmountTx;// 结算金额
        ListView refundList;
    }


    class RefundOrderAdapter extends MyListviewAdapter<OrderStatic.ListBean.RefundBean> {

        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {
            Holder holder;
            View view;
            if (convertView == null) {
                holder = new Holder();
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subitem_static_refund, parent, false);
                holder.statuTx = view.findViewById(R.id.status);
                holder.serveNoTx = view.findViewById(R.id.serve_no);
                holder.amountTx = view.findViewById(R.id.refund_amount);
                holder.detailTx = view.findViewById(R.id.detail);
                holder.tv_num = view.findViewById(R.id.tv_num);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Holder) view.getTag();
            }
            final OrderStatic.ListBean.RefundBean refund = getItem(position);
            // Numbering is one-based from the position, so the first refund gets the number 1
            // after the label.
            holder.tv_num.setText("售后服务单" + (position + 1) + ":");
            holder.serveNoTx.setText(refund.getCancel_number());
            holder.amountTx.setText("¥" + refund.getCancel_amount());
            holder.statuTx.setText(OrderStatus.refundStatusMap.get(refund.getStatus()));

            holder.detailTx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    oprateListener.clickServeInfo(refund);
                }
            });
            return view;
        }

        /**
         * Kept separate from the outer Holder because it holds the refund row's own views.
         */
        class Holder {
            TextView statuTx;
            TextView tv_num;// 售后单1:
            TextView serveNoTx;// 售后服务单编号
            TextView amountTx;// 退款金额
            TextView detailTx;// 售后详情
        }
    }
}
