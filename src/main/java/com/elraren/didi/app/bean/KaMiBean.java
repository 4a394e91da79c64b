/*
 * Public String fields that are read directly, with a getter only for mode.
 */
package com.elraren.didi.app.bean;

public class KaMiBean {

    public String id;
    public String card;
    public String pwd;
    public String parvalue;
    public String mode;
    public String time;

    public String getMode() {
        return mode;
    }
}
