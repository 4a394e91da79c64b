/*
 * Public String fields that stay null until set; no serialVersionUID is declared, so any field
 * change alters the computed one.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 兑换记录
 */
public class ExchangeRecordBean implements Serializable {

    public String id;
    public String type;
    public String type_name;
    public String face_price;
    public String account;
    public String status;
    public String status_name;
    public String time;
}
