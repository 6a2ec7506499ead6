/*
 * Builds the rows of an order tracking timeline from OrderTrack items, reusing row views through a
 * ViewHolder stored as the view tag. The first row has no top connector and the last row has no
 * bottom connector, so the line is drawn only between entries; a single entry shows neither.
 */
package com.telrelix.huiboss.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrelix.huiboss.MyListviewAdapter;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.util.DateUtils;

public class OrderTrackAdapter extends MyListviewAdapter<OrderTrack> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_track, parent, false);
            holder.dot = convertView.findViewById(R.id.dot);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.timeTx = convertView.findViewById(R.id.time);
            holder.stateTx = convertView.findViewById(R.id.state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only row 0 has its dot and state text activated, so state-based drawables can highlight
        // it. A recycled view gets this reset on every bind.
        holder.dot.setActivated(position == 0);
        holder.stateTx.setActivated(position == 0);
        holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.lineBottom.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        OrderTrack item = getItem(position);
        holder.stateTx.setText(item.getNote());
        // addtime is formatted through DateUtils.stampToDateY before it is shown.
        holder.timeTx.setText(DateUtils.stampToDateY(item.getAddtime()));
        return convertView;
    }

    class ViewHolder {
        View dot;
        View lineTop;
        View lineBottom;
        TextView timeTx;
        TextView stateTx;
    }
}
