/*
 * Lists search-history words, each with a delete icon. A tap on the icon is passed to the delegate
 * with the row's position, so the delegate must be set before any delete is tapped.
 */
package com.telrelix.huiboss.goods;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrelix.huiboss.MyListviewAdapter;
import com.telrelix.huiboss.R;

public class SearchHistoryAdapter extends MyListviewAdapter<String> {
    EventDelegate delegate;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_search_history, parent, false);
            holder.wordTx = (TextView) convertView.findViewById(R.id.word);
            holder.delV = convertView.findViewById(R.id.del);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.wordTx.setText(getItem(position));
        // A new listener is created on each bind so that it captures the current position; reusing
        // the old one would report the row the recycled view showed before.
        holder.delV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onDel(position);
            }
        });
        return convertView;
    }

    public void setDelegate(EventDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Receives the position of the word whose delete icon was tapped.
     */
    public interface EventDelegate {
        void onDel(int position);
    }

    class Holder {
        TextView wordTx;
        ImageView delV;
    }
}
