/*
 * Groups settings flags with nested email and phone records in public fields.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

public class SecutitySettingMsgBean implements Serializable {

    /**
     * Boolean wrappers can be null, and unboxing a null one into a boolean throws
     * NullPointerException.
     */
    public Boolean loginPwd;
    public Boolean payPwd;
    public int smallPayMoney;
    public EmailBean email;
    public Boolean loginRemind;
    public PhoneBean phone;

    /**
     * Non-static inner class: each instance needs and keeps a reference to an outer
     * SecutitySettingMsgBean, which is serialized with it.
     */
    public class EmailBean implements Serializable{
        public String email;
        public Boolean flag;
        public String val;
    }

    public class PhoneBean implements Serializable {
        public String phone;
        public Boolean flag;
        public String val;
    }
}
