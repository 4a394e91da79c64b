/*
 * Plain public fields; unlike its neighbours it is not Serializable, and num is a String here.
 */
package com.elraren.didi.app.bean;

public class SignBoardSuccess {
    public int days;
    public int id;
    public String icon;
    public String name;
    public int type;
    public String num;
}
