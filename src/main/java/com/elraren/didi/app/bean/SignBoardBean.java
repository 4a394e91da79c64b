/*
 * Holds continueDays, an isSign int and a list of board entries, all public and unchecked.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;
import java.util.List;

public class SignBoardBean implements Serializable {

    public int continueDays;
    public int isSign;
    public List<SignBoardListBean> signBoardList;

    /**
     * Non-static inner class, so each entry keeps a reference to its outer SignBoardBean and is
     * serialized with it.
     */
    public class SignBoardListBean implements Serializable {
        public int days;
        public String defaults;
        public String icon;
        public int id;
        public String name;
        public int num;
        public int status;
        public int type;
    }
}
