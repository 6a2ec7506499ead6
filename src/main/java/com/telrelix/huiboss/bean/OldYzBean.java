/*
 * Gson model wrapping a single card_info object; getCard_info returns null when the reply lacks
 * that key, so callers check before reading CardBean.
 */
package com.telrelix.huiboss.bean;

public class OldYzBean {
    private CardBean card_info;

    public CardBean getCard_info() {
        return card_info;
    }

    public static class CardBean {
        private String id;
        private String p_id;
        private String name;
        private String idcard;
        /**
         * All card values, including id numbers, stay Strings, which keeps any leading zeros.
         */
        private String card;

        public String getId() {
            return id;
        }

        public String getP_id() {
            return p_id;
        }

        public String getName() {
            return name;
        }

        public String getIdcard() {
            return idcard;
        }

        public String getCard() {
            return card;
        }
    }
}
