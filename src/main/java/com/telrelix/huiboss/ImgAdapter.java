/*
 * List adapter that shows one square image per ImgBean, loading the image with Glide from the base
 * image URL joined to the bean's img path.
 */
package com.telrelix.huiboss;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telrelix.huiboss.bean.ImgBean;
import com.telrelix.huiboss.contant.Url;

public class ImgAdapter extends MyListviewAdapter<ImgBean> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when the list has no recycled view to give back.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_square_img,parent,false);
        }

        ImageView imageView=convertView.findViewById(R.id.img);
        // Glide bound to the parent view, with a placeholder colour shown until the load ends; the
        // path is appended directly to Url.IMG_URL.
        Glide.with(parent).load(Url.IMG_URL+getItem(position).getImg()).placeholder(R.color.default_img).into(imageView);
        return convertView;
    }

}
