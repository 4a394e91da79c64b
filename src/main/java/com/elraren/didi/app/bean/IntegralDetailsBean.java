/*
 * Holds a page of point records, with the totals as ints and each entry as a ListBean of Strings.
 */
package com.elraren.didi.app.bean;

import java.util.List;

/**
 * 积分明细
 */
public class IntegralDetailsBean {
    public int totalCount;
    public int totalPage;
    public int totalPoints;
    public List<ListBean> list;

    /**
     * A non-static inner class, so creating one needs an enclosing IntegralDetailsBean instance.
     */
    public class ListBean{

        public String id;//id;
        public String point;//积分值;
        public String desc;//积分描述;
        public String type;
        public String current_point;// 当前积分;
        public String user_id;//用户ID
        public String created_at;// 创建时间
    }
}
