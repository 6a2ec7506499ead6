/*
 * Gson model of a nested category tree plus two flat lists. Each top-level ProCateListBean holds
 * CateListBean items in cate_list, and each of those holds SubListBean leaves in sub_list.
 */
package com.telrelix.huiboss.bean;

import java.util.List;

/**
 * Data of /product/product_save_category: the three-level category tree, the service tags and the
 * pension categories. The tree levels are WheelPicker items, which show toString().
 */
public class GoodsCateTag {
    /**
     * Any of the three lists is null when its key is absent from the reply.
     */
    private List<ProCateListBean> pro_cate_list;
    private List<GoodsDetail.ServiceTagBean> service_tag_list;
    private List<PensionCategoryBean> pension_category_list;

    public List<ProCateListBean> getPro_cate_list() {
        return pro_cate_list;
    }

    public List<GoodsDetail.ServiceTagBean> getService_tag_list() {
        return service_tag_list;
    }

    public List<PensionCategoryBean> getPension_category_list() {
        return pension_category_list;
    }

    public static class ProCateListBean {
        private String id;
        private String cate_name;
        /**
         * Second level; null when the reply gives this top category no cate_list.
         */
        private List<CateListBean> cate_list;

        public String getId() {
            return id;
        }

        public String getCate_name() {
            return cate_name;
        }

        public List<CateListBean> getCate_list() {
            return cate_list;
        }

        @Override
        public String toString() {
            // Text shown for this item; ids stay out of the label and are read through getId.
            return cate_name;
        }
    }

    public static class CateListBean {
        private String id;
        private String cate_name;
        /**
         * Third level, the leaves of the tree.
         */
        private List<SubListBean> sub_list;

        public String getId() {
            return id;
        }

        public String getCate_name() {
            return cate_name;
        }

        public List<SubListBean> getSub_list() {
            return sub_list;
        }

        @Override
        public String toString() {
            return cate_name;
        }
    }

    public static class SubListBean {
        private String id;
        private String cate_name;

        public String getId() {
            return id;
        }

        public String getCate_name() {
            return cate_name;
        }

        @Override
        public String toString() {
            return cate_name;
        }
    }

    /**
     * Has no toString override, unlike the tree levels, so it would display as the default object
     * text.
     */
    public static class PensionCategoryBean {
        private String id;
        private String c_name;

        public String getId() {
            return id;
        }

        /**
         * setId is the only setter in these models, so id may be changed after parsing.
         */
        public void setId(String id) {
            this.id = id;
        }

        public String getC_name() {
            return c_name;
        }
    }
}
