/*
 * Fills one list row per OldCard from the shared list adapter, showing the name, the labelled
 * phone and card number, and the balance. Inflated rows are reused through a view holder.
 */
package com.telrelix.huiboss.old;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrelix.huiboss.MyListviewAdapter;
import com.telrelix.huiboss.R;

public class CardAdapter extends MyListviewAdapter<OldCard> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        // Child views are inflated and looked up only for a fresh row. A recycled row carries its
        // holder in its tag, so findViewById runs once per row.
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_old_card, parent, false);
            holder.userNameTx = (TextView) rowView.findViewById(R.id.user_name);
            holder.userPhoneTx = (TextView) rowView.findViewById(R.id.user_phone);
            holder.cardNumTx = (TextView) rowView.findViewById(R.id.card_num);
            holder.avatorImg = (ImageView) rowView.findViewById(R.id.avator);
            holder.balanceTx = (TextView) rowView.findViewById(R.id.balance);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        OldCard card = getItem(position);

        holder.userNameTx.setText(card.getName());
        holder.userPhoneTx.setText("联系电话：" + card.getPhone());
        holder.cardNumTx.setText("卡号：" + card.getCard());
        // The balance is set straight from the item's getter, with none of the labels added to the
        // phone and card number.
        holder.balanceTx.setText(card.getBalance());

        return rowView;
    }

    class ViewHolder {
        TextView userNameTx;
        ImageView avatorImg;
        TextView userPhoneTx;
        TextView cardNumTx;
        TextView balanceTx;
    }
}
