/*
 * Shows up to six image slots for editing: one per image path in the data list, plus a trailing
 * add button while fewer than six are held. Each image has a delete button that reports its
 * position through the shared listener.
 */
package com.telrelix.huiboss.goods;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telrelix.huiboss.MyListviewAdapter;
import com.telrelix.huiboss.R;

public class InfoImgAdapter extends MyListviewAdapter<String> {
    View.OnClickListener ocl;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_img, parent, false);
        }
        View delV = convertView.findViewById(R.id.img_del);
        delV.setTag(position);
        delV.setOnClickListener(ocl);
        // With 3 images the count is 4, slot 3 is the add button and its delete is hidden. With 6
        // images there is no add slot, so slot 5 keeps its delete.
        delV.setVisibility(position>=getCount()-1&&dataList.size()!=max?View.GONE:View.VISIBLE);
         ImageView img=convertView.findViewById(R.id.img);
        if(position<dataList.size()){

            Glide.with(parent.getContext()).load(getItem(position)).centerCrop().into(img);
        }else {
            Glide.with(parent.getContext()).load(R.mipmap.ic_add_release_photo).into(img);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // Adds one extra slot for the add button and caps the total at six, the same as max.
        return dataList == null ? 1 : Math.min(dataList.size() + 1, 6);
    }

    int max = 6;

    public void setOcl(View.OnClickListener ocl) {
        this.ocl = ocl;
    }
}
