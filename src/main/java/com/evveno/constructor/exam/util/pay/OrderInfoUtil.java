/*
 * Builds Alipay app-pay order data. buildOrder makes the parameter map, buildOrderParam turns it
 * into a sorted, URL-encoded query string, and getSign signs the same map sorted but unencoded.
 * Both strings come from one map, so it must not change between the two calls. The rsa2 flag
 * passed to buildOrder and to getSign must match, so that sign_type names the algorithm actually
 * used.
 */
package com.evveno.constructor.exam.util.pay;

import android.util.Base64;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 支付宝 App 支付的订单串和签名
 */
public class OrderInfoUtil {

    /**
     * 订单参数
     */
    public static Map<String, String> buildOrder(String appId, boolean rsa2, String body, String price, String subject, String outTradeNo) {
        JsonObject bizContent = new JsonObject();
        // Gives the order a lifetime of 30 minutes.
        bizContent.addProperty("timeout_express", "30m");
        bizContent.addProperty("product_code", "QUICK_MSECURITY_PAY");
        bizContent.addProperty("total_amount", price);
        bizContent.addProperty("subject", subject);
        bizContent.addProperty("body", body);
        bizContent.addProperty("out_trade_no", outTradeNo);

        // HashMap order does not matter here, because join sorts the keys.
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("biz_content", bizContent.toString());
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // Formatted in the device's default time zone. Once URL-encoded, the space becomes "+" and
        // the colons become "%3A".
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        params.put("version", "1.0");
        return params;
    }

    /**
     * 订单串：按参数名排序，值经 URL 编码
     */
    public static String buildOrderParam(Map<String, String> params) {
        return join(params, true);
    }

    /**
     * 对按参数名排序的原始串签名，返回 "sign=<URL 编码的签名>"；私钥无效时签名为空
     */
    public static String getSign(Map<String, String> params, String privateKey, boolean rsa2) {
        String sign = "";
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            // RSA2 signs with SHA-256; plain RSA signs with SHA-1.
            Signature signature = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
            signature.initSign(key);
            // Signs the raw values, not the encoded ones that buildOrderParam outputs.
            signature.update(join(params, false).getBytes("UTF-8"));
            // NO_WRAP keeps the signature on one line before it is URL-encoded.
            sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "sign=" + encode(sign);
    }

    private static String join(Map<String, String> params, boolean encode) {
        List<String> keys = new ArrayList<>(params.keySet());
        // Sorted in String natural order: app_id, biz_content, charset, method, sign_type,
        // timestamp, version.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // Puts '&' only between pairs, never at the start or end.
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = params.get(key);
            sb.append(key).append('=').append(encode ? encode(value) : value);
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            // URLEncoder encodes a space as "+", not "%20".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
