/*
 * Supplies the bill statistics rows. getCount fixes the list at three rows, and getView inflates
 * item_bill_statics for each one, keeping a Holder in the view tag so recycled rows are reused.
 */
package com.telrelix.huiboss.central;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrelix.huiboss.MyListviewAdapter;
import com.telrelix.huiboss.R;

public class BillStaticsAdapter extends MyListviewAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means the ListView has no recycled row to reuse, so a new one is
        // inflated and tagged. Otherwise the Holder stored in its tag is taken back.
        if (convertView == null) {
            holder = new Holder();
            // attachToRoot false gives the row the parent's layout params without adding it,
            // because the ListView adds every returned row itself.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_bill_statics, parent, false);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();

        }

        return convertView;
    }

    @Override
    public int getCount() {
        return 3;
    }

    class Holder {

    }
}
