/*
 * Serializable holder for one goods record and its nested data, with no logic of its own: every
 * field is public and is set or read directly. All scalars are Strings, including prices, stock
 * and flags, and the lists hold ServiceTagBean, ImgBean and TagListBean entries. ServiceTagBean
 * and TagListBean implement Serializable because Java serialization needs every object reachable
 * from a GoodsDetail to do so.
 */
package com.telrelix.huiboss.bean;

import java.io.Serializable;
import java.util.List;

public class GoodsDetail implements Serializable {

    public String shop_cate_stime;
    public String shop_cate_etime;
    public String marketing_activities_id;
    public String category_cn;
    public String category;
    public String pension_category_cn;
    public String pension_category;
    public String topclass;
    public String topclass_cn;
    public String subclass;
    public String subclass_cn;
    public String id;
    public String display;
    public String audit;
    public String top;
    public String title;
    public String description;
    public String title_img;
    public String title_thumb_img;
    public String cate_tag_id;
    public String is_object;
    public String pension_display;
    public String alone_region;
    /**
     * service_tag and all_service_tag share one element type, and nothing here links or filters
     * one against the other.
     */
    public List<ServiceTagBean> service_tag;
    public List<ServiceTagBean> all_service_tag;
    public List<ImgBean> imgs;
    public List<TagListBean> tag_list;



    public static class ServiceTagBean implements Serializable {

        public String c_name;
        public String id;

    }

    /**
     * Each entry carries its own prices, stock, sales and unit as Strings, so a caller must parse
     * them and cope with empty or non-numeric text before doing arithmetic.
     */
    public static class TagListBean implements Serializable {

        public String discount;
        public String discount_price;
        public String tagname;
        public String id;
        public String display;
        public String inventory;
        public String product_id;
        public String price;
        public String vip_price;
        public String original;
        public String sale_amount;
        public String unit;
        public String unit_id;
        public String weight;
        public String is_vip;
        public String pension_price;

    }
}
