/*
 * Public fields for one goods period with its lucky code, with no methods or checks.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

public class WinningBean implements Serializable {
    public int order_id;
    public int brand_id;
    public int period_number;
    public int product_id;
    public int cat_id;
    /**
     * A float, so decimal prices are stored in binary floating point and may not be exact.
     */
    public float price;
    public String name;

    public String lucky_code;//幸运码
    public String period_id;//期数ID
    public String picture;//商品图片

    public String intro;//商品详情
    public String brief;
    public String start_time;//开始时间
    public String create_time;

    public String end_time;//结束时间
}
