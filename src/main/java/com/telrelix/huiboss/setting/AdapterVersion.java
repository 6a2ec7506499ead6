/*
 * Binds app version history rows, showing a labeled version number and its time, reusing views
 * through a Holder stored in the row tag.
 */
package com.telrelix.huiboss.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrelix.huiboss.MyListviewAdapter;
import com.telrelix.huiboss.R;

/**
 * 版本
 */
public class AdapterVersion extends MyListviewAdapter<ModelAppHistory> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Only a new row inflates the layout and caches its two text views.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_version_list, parent, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ModelAppHistory data = getItem(position);
        // Prefixes the label, so a version of 1.2 shows as 版本号：1.2.
        holder.tv_name.setText("版本号：" + data.getVersion());
        holder.tv_time.setText(data.getAddtime());
        return convertView;
    }

    class Holder {
        TextView tv_name;
        TextView tv_time;
    }
}
