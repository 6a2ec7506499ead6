/*
 * Runs a bottom-anchored dialog where the user picks one variant (tag) of a product and a count,
 * then hands the result out as a ShopGoods. onCreate wires the single-select tag layout so that
 * each selection change runs setTag. setTag updates selTag, the image, price and inventory, and
 * caps the count. The plus and minus buttons keep the count between 1 and the selected tag's
 * inventory. The confirm button builds the ShopGoods from the product and selTag, dismisses the
 * dialog, then calls onSelectListener, which must already be set.
 */
package com.telrelix.huiboss.old;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;
import java.util.Set;

public class SelGoodsDialog extends Dialog {

    TextView titleTx;
    ImageView img;
    TextView priceTx;
    TextView inventoryTx;
    TagFlowLayout flowLayout;
    GoodsTagAdapter tagAdapter;
    View btn;
    TextView numTx;
    /**
     * Mirrors numTx; each button re-reads the displayed text before changing it.
     */
    int num = 1;

    PensionGoods goods;
    List<GoodsTag> tags;
    /**
     * Set only by setTag; the plus button and the confirm button read it, so a tag must already be
     * selected.
     */
    GoodsTag selTag;

    interface OnSelectListener {
        void onSelect(ShopGoods goods);
    }

    OnSelectListener onSelectListener;

    /**
     * The tags list must hold at least one entry, because onCreate selects index 0 through
     * tags.get(0).
     */
    public SelGoodsDialog(Context context, PensionGoods goods, List<GoodsTag> tags) {
        super(context, R.style.my_dialog);
        this.goods = goods;
        this.tags = tags;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_goods_add);

        img = findViewById(R.id.img_title);
        titleTx = findViewById(R.id.txt_title);
        priceTx = findViewById(R.id.price);
        inventoryTx = findViewById(R.id.txt_inv);

        flowLayout = findViewById(R.id.size_flow_layout);
        // Allows only one selected tag at a time.
        flowLayout.setMaxSelectCount(1);
        flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // keep one tag selected when the selected one is clicked again
                if (flowLayout.getSelectedList().size() == 0) {
                    tagAdapter.setSelectedList(position);
                }
                return false;
            }
        });
        flowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // The set is empty when a tag is deselected; selTag then keeps its previous value.
                if (selectPosSet.iterator().hasNext()) {
                    int position = selectPosSet.iterator().next();
                    setTag(position);
                }
            }
        });
        tagAdapter = new GoodsTagAdapter(tags);
        flowLayout.setAdapter(tagAdapter);

        btn = findViewById(R.id.txt_btn);
        numTx = findViewById(R.id.edit_num);
        findViewById(R.id.minus).setOnClickListener(new com.telrelix.huiboss.util.OnClickListener() {
            @Override
            protected void onclick(View v) {
                num = Integer.valueOf(numTx.getText().toString());
                if (num > 1) {
                    num = num - 1;
                    numTx.setText(String.valueOf(num));
                }
            }
        });
        findViewById(R.id.add).setOnClickListener(new com.telrelix.huiboss.util.OnClickListener() {
            @Override
            protected void onclick(View v) {
                num = Integer.valueOf(numTx.getText().toString());
                // Inventory is parsed from its string on every click. For example, with an
                // inventory of 3 a count of 3 stays 3.
                if (num < Integer.valueOf(selTag.getInventory())) {
                    num = num + 1;
                    numTx.setText(String.valueOf(num));

                }
            }
        });
        findViewById(R.id.close).setOnClickListener(new com.telrelix.huiboss.util.OnClickListener() {
            @Override
            public void onclick(View v) {
                dismiss();
            }
        });
        btn.setOnClickListener(new com.telrelix.huiboss.util.OnClickListener() {
            @Override
            protected void onclick(View v) {
                // Product id, title and image come from the product, while tag id, name and price
                // come from selTag, so the price is the variant's price.
                ShopGoods goods = new ShopGoods();
                goods.setP_id(SelGoodsDialog.this.goods.getId());
                goods.setP_title(SelGoodsDialog.this.goods.getTitle());
                goods.setP_title_img(SelGoodsDialog.this.goods.getTitle_img());
                goods.setTagid(selTag.getId());
                goods.setTagname(selTag.getTagname());
                goods.setPrice(selTag.getPrice());
                goods.setNumber(num);
                // Dismisses before the callback, so the listener runs with the dialog already
                // closing.
                dismiss();
                onSelectListener.onSelect(goods);
            }
        });

        // Anchors the dialog to the bottom edge at full screen width, with height fitted to its
        // content.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // Marks the first tag in the layout and also applies it to selTag and the labels, so the
        // buttons have a tag to work with before any click.
        tagAdapter.setSelectedList(0);
        setTag(0);
    }

    /**
     * Fetches the product image again on each tag change, since the image depends on the product
     * and not on the tag. Example of the cap: a count of 5, then switching to a tag with inventory
     * 2, gives 2.
     */
    private void setTag(int position) {
        selTag = tags.get(position);
        titleTx.setText("已选：" + selTag.getTagname());
        Glide.with(getContext())
                .load(Url.IMG_URL + goods.getTitle_img())
                .transform(new CenterCrop(), new RoundedCorners(10))
                .into(img);
        priceTx.setText("￥" + selTag.getPrice());
        inventoryTx.setText("库存：" + selTag.getInventory());
        // A count picked on another tag is lowered to this tag's inventory.
        num = Math.min(num, Integer.valueOf(selTag.getInventory()));
        numTx.setText(String.valueOf(num));
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }
}
