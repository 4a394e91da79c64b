/*
 * Holds one process-wide list of Address entries, replaced by setAddresses and scanned by the
 * account lookups. Each lookup returns true on the first entry whose type equals its own fixed
 * code and whose account equals the argument. It returns false when CommonUtil.isEmpty reports the
 * list empty.
 */
package com.elraren.didi.app.api.impl;

import com.elraren.didi.app.bean.Address;
import com.elraren.didi.app.utils.CommonUtil;

import java.util.List;

/**
 * 该类单例
 *
 */
public class AddressData {

    private List<Address> mAddressList;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller
     * shares this one object.
     */
    private static AddressData mInstance = new AddressData();

    public static AddressData getInstance() {
        return mInstance;
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show through
     * getAddresses and the lookups.
     */
    public void setAddresses(List<Address> list) {
        mAddressList = list;
    }

    public List<Address> getAddresses() {
        return mAddressList;
    }

    public boolean isContainMobile(String account) {
        boolean isContain = false;
        if (!CommonUtil.isEmpty(mAddressList)) {
            for (Address address : mAddressList) {
                // The type is compared first; account must be non-null once an entry of type "dh"
                // is reached, since account.equals is called on it.
                if ("dh".equals(address.type) && account.equals(address.account)) {
                    isContain = true;
                    break;
                }
            }
        }
        return isContain;
    }

    public boolean isContainALipayAccout(String account) {
        boolean isContain = false;
        if (!CommonUtil.isEmpty(mAddressList)) {
            for (Address address : mAddressList) {
                if ("tb".equals(address.type) && account.equals(address.account)) {
                    isContain = true;
                    break;
                }
            }
        }
        return isContain;
    }

    public boolean isContainQQ(String account) {
        boolean isContain = false;
        if (!CommonUtil.isEmpty(mAddressList)) {
            for (Address address : mAddressList) {
                if ("qb".equals(address.type) && account.equals(address.account)) {
                    isContain = true;
                    break;
                }
            }
        }
        return isContain;
    }

}
