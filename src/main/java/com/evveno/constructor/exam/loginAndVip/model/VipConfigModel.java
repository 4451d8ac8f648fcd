/*
 * Server reply holding a numeric code and the list of membership goods on offer.
 */
package com.evveno.constructor.exam.loginAndVip.model;

import java.util.List;

public class VipConfigModel {
    private int code;
    private List<VipGoodsModel> obj;

    public int getCode() {
        return code;
    }

    public List<VipGoodsModel> getObj() {
        return obj;
    }
}
