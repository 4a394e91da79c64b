/*
 * Three public String fields with no methods, checks or explicit serialVersionUID.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

public class WinningRecordBean implements Serializable {
    public String username;
    public String reward;
    public String time;
}
