/*
 * Binds each DevItem's dev_name and dev_address into an item_dev row, reusing the recycled view
 * when the list passes one.
 */
package com.telrelix.huiboss.old.device;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrelix.huiboss.MyListviewAdapter;
import com.telrelix.huiboss.R;

import mpay.sdk.lib.model.DevItem;

/** Readers found by the scan: name and address. */
public class DevListAdapter extends MyListviewAdapter<DevItem> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With attachToRoot false, the layout still takes its params from parent, while the
            // ListView adds the row itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dev, parent, false);
        }
        DevItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(item.dev_name);
        ((TextView) convertView.findViewById(R.id.address)).setText(item.dev_address);
        return convertView;
    }
}
