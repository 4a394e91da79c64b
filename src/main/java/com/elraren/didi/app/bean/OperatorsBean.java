/*
 * Three public String fields, each null until assigned.
 */
package com.elraren.didi.app.bean;

public class OperatorsBean {
    public String type;
    public String icon;
    public String name;
}
