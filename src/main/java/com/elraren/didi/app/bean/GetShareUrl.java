/*
 * Bundles seven share configurations, one per public field. Each is a separate inner type with the
 * same six fields: type, name, description, image, link and an int share_only_link. Because the
 * types differ, one cannot stand in for another even though their shapes match. The inner classes
 * are non-static, so serializing one also writes its enclosing GetShareUrl.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 获取分享地址实体类
 */
public class GetShareUrl implements Serializable {


    /**
     * Each of these starts null, so reading, say, share.share_link throws NullPointerException
     * when share was never assigned.
     */
    public InviteBean invite;
    public zhongjiangBean zhongjiang;
    public ProductBean product;
    public ShareBean share;
    public Free free;
    public LotteryBean lottery;
    public ActOrderBean act_order;

    /**
     * 分享分享标题
     * */
    public class ShareBean implements Serializable {
        /**
         * share_only_link is a primitive int and reads 0 when unset, while the five String fields
         * read null.
         */
        public String share_type;
        public String share_name;
        public String share_desc;
        public String share_img;
        public String share_link;
        public int share_only_link;
    }

    /**
     * 邀请分享标题
     * */
    public class InviteBean implements Serializable {
        public String share_type;
        public String share_name;
        public String share_desc;
        public String share_img;
        public String share_link;
        public int share_only_link;
    }

    /**
     * 中奖分享标题
     * */

    public class zhongjiangBean implements Serializable {
        public String share_type;
        public String share_name;
        public String share_desc;
        public String share_img;
        public String share_link;
        public int share_only_link;
    }

    /**
     * 商品分享标题
     * */
    public class ProductBean implements Serializable {
        public String share_type;
        public String share_name;
        public String share_desc;
        public String share_img;
        public String share_link;
        public int share_only_link;
    }

    /**
     * 免费分享标题
     * */
    public class Free implements Serializable {
        public String share_type;
        public String share_name;
        public String share_desc;
        public String share_img;
        public String share_link;
        public int share_only_link;
    }


    /**
     * 抽奖
     * */

    public class LotteryBean implements Serializable {
        public String share_type;
        public String share_name;
        public String share_desc;
        public String share_img;
        public String share_link;
        public int share_only_link;
    }

    /**
     * Has the same six fields as its siblings and is reached through act_order.
     */
    public class ActOrderBean implements Serializable {
        public String share_type;
        public String share_name;
        public String share_desc;
        public String share_img;
        public String share_link;
        public int share_only_link;
    }
}
