/*
 * Binds each Comment row of a list to a recycled item_comment view, using a Holder stored as the
 * view's tag so the child views are looked up only once per view. Each bind fills the description,
 * goods title, date, star rating and a score label. It loads the goods image through Glide and
 * gives the row's nested GridView a fresh ImgAdapter over the comment's images. Taps on the appeal
 * text are passed, together with the row's Comment, to the listener set through
 * setOnChildListener.
 */
package com.telrelix.huiboss.comment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.telrelix.huiboss.ImgAdapter;
import com.telrelix.huiboss.MyListviewAdapter;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.util.OnClickListener;
import com.telrelix.huiboss.util.StringUtil;

import per.wsj.library.AndRatingBar;

public class CommentAdatper extends MyListviewAdapter<Comment> {

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final Holder holder;
        // A null view means there is nothing to recycle, so the layout is inflated and its
        // children cached in a new Holder; otherwise the Holder saved in the tag is reused.
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
            holder.contentTx = view.findViewById(R.id.content);
            holder.goodsTitleTx = view.findViewById(R.id.goods_title);
            holder.dateTx = view.findViewById(R.id.date);
            holder.imgGrid = view.findViewById(R.id.img_grid);
            holder.goodsImg = view.findViewById(R.id.pro_img);
            holder.ratingBar = view.findViewById(R.id.rating);
            holder.appeal = view.findViewById(R.id.appeal);
            holder.tv_content=view.findViewById(R.id.tv_content);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        Comment comment = getItem(position);
        holder.contentTx.setText(comment.getDescription());
        holder.goodsTitleTx.setText(comment.getGoodsName());
        holder.dateTx.setText(StringUtil.getDateToString(comment.getAddtime(), "11"));
        // The score must be a numeric string, because Float.valueOf throws on anything else, and a
        // null score would also fail at the equals checks below.
        holder.ratingBar.setRating(Float.valueOf(comment.getScore()));
        // Scores "1" to "5" each map to a label, with "3" and "4" sharing one; any other value
        // leaves the label's earlier text in place.
        if (comment.getScore().equals("1")) {
            holder.tv_content.setText("比较差");
        } else if (comment.getScore().equals("2")) {
            holder.tv_content.setText("一般");
        } else if (comment.getScore().equals("3")) {
            holder.tv_content.setText("满意");
        } else if (comment.getScore().equals("4")) {
            holder.tv_content.setText("满意");
        } else if (comment.getScore().equals("5")) {
            holder.tv_content.setText("非常满意");
        }
        // onChildListener is called without a null check, so setOnChildListener must run before
        // any appeal text is tapped.
        holder.appeal.setOnClickListener(new OnClickListener() {
            @Override
            protected void onclick(View v) {
                onChildListener.onChildClick(v, comment);
            }
        });
        Glide.with(view.getContext()).load(Url.IMG_URL + comment.getGoodsImg())
                .transform(new CenterCrop(), new RoundedCorners(10))
                .placeholder(R.color.default_img).into(holder.goodsImg);

        // A new adapter is built on every bind so that the grid of a recycled view shows only this
        // row's images.
        ImgAdapter adapter = new ImgAdapter();
        adapter.setDataList(comment.getScoreImg());
        holder.imgGrid.setAdapter(adapter);
        return view;
    }

    OnChildListener onChildListener;

    public void setOnChildListener(OnChildListener onChildListener) {
        this.onChildListener = onChildListener;
    }

    /**
     * Callback for taps inside a row, receiving the tapped view and the row's Comment.
     */
    interface OnChildListener {
        void onChildClick(View view, Comment data);
    }

    class Holder {
        TextView contentTx, dateTx, goodsTitleTx;
        GridView imgGrid;
        ImageView goodsImg;
        AndRatingBar ratingBar;
        TextView appeal, tv_content;
    }
}
