/*
 * Maps server vipType codes to the display names in VipGoodsModel, and maps those names back to
 * codes.
 */
package com.evveno.constructor.exam.util;

import com.evveno.constructor.exam.loginAndVip.model.VipGoodsModel;

/**
 * 会员类型：服务端的 vipType "0" 永久、"1" 年度、"2" 月度
 */
public class VipTypeHelper {
    public static String getVipTypeName(String vipType) {
        if ("0".equals(vipType)) {
            return VipGoodsModel.FOREVER_VIP;
        } else if ("1".equals(vipType)) {
            return VipGoodsModel.YEAR_VIP;
        } else if ("2".equals(vipType)) {
            return VipGoodsModel.MONTH_VIP;
        }
        // Null or unknown codes give the generic "会员".
        return "会员";
    }

    /**
     * 会员名称转成提交给服务端的类型
     */
    public static String toServerType(String vipName) {
        return toVipType(vipName);
    }

    /**
     * Anything other than the forever or year name, including "会员" and null, maps to "2". So code
     * "9" comes back as "2" after a round trip.
     */
    public static String toVipType(String vipName) {
        if (VipGoodsModel.FOREVER_VIP.equals(vipName)) {
            return "0";
        } else if (VipGoodsModel.YEAR_VIP.equals(vipName)) {
            return "1";
        }
        return "2";
    }
}
