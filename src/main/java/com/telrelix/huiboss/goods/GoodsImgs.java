package com.telrelix.huiboss.goods;

import com.telrelix.huiboss.bean.ImgBean;

import java.util.List;

/**
 * The detail images added by /product/product_img_add.
 */
public class GoodsImgs {
    private List<ImgBean> imgs;

    public List<ImgBean> getImgs() {
        return imgs;
    }
}
