/*
 * Public fields only, so ints read 0 and Strings read null when nothing set them.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 发现
 */
public class FindBean implements Serializable {

    public int id;
    public int type;
    public String title;
    public String sub_title;
    public int flag;
    public String url;
    public String icon;

    public int status;//状态
}
