/*
 * Binds message list rows, showing each message's title, time and source, with a dot marking
 * unread ones. Rows reuse their views through a Holder kept in the view tag.
 */
package com.telrelix.huiboss.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrelix.huiboss.MyListviewAdapter;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.bean.ModelMessage;

/**
 * 消息
 */
public class AdapterMessage extends MyListviewAdapter<ModelMessage> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row inflates the layout once and caches its views in the tag; recycled rows read
        // them back.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_list, parent, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_release = (TextView) convertView.findViewById(R.id.tv_release);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.dot =(ImageView)convertView.findViewById(R.id.dot);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ModelMessage data = getItem(position);
        holder.tv_name.setText(data.getTitle());
        holder.tv_time.setText(data.getAddtime());
        holder.tv_release.setText(data.getSource());
        // An is_read of "0" shows the dot and any other value hides it; both branches are needed
        // because a recycled row keeps the visibility set for its previous message.
        if (data.getIs_read().equals("0")){
            holder.dot.setVisibility(View.VISIBLE);
        }else {
            holder.dot.setVisibility(View.GONE);
        }

        return convertView;
    }

    class Holder {
        TextView tv_name;
        TextView tv_release;
        TextView tv_time;
        ImageView dot;
    }
}
