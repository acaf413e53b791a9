/*
 * Builds the parameter maps that the screens pass to OkUtils.httpPhpGet. Each builder starts from
 * getBaseParams, which fills the act and op keys, and then adds its own request fields. Every call
 * returns a new HashMap, so a caller can change its map without touching maps from other requests.
 * Apart from the lazily created shared instance, the class holds no state, and numeric arguments
 * become text by concatenation with an empty string.
 */
package com.dorlebex.wld.http;

import java.util.HashMap;
import java.util.Map;

public class PhpParamsUtils {
    public static final String base_php = "https://backend.example/index.php";

    /**
     * Created by the first getInstances call and reused after that; the builders read no instance
     * fields, so all callers get the same results from it.
     */
    private static PhpParamsUtils instances;

    public static PhpParamsUtils getInstances() {
        if (null == instances) {
            instances = new PhpParamsUtils();
        }
        return instances;
    }

    /**
     * Returns a new map holding exactly act and op, and every other builder here starts from it.
     * Because put replaces an existing value, a builder that set act or op again would override
     * the value given here.
     */
    public Map<String, String> getBaseParams(String act, String op) {
        Map<String, String> params = new HashMap<>();
        params.put("op", op);
        params.put("act", act);
        return params;
    }

    public Map<String, String> getLoginParams(String mobile, String code) {
        Map<String, String> params = getBaseParams("mobilewaterplayer", "getUserLogin");
        params.put("mobile", mobile);
        params.put("code", code);
        return params;
    }

    public Map<String, String> getSnsParams(String mobile) {
        Map<String, String> params = getBaseParams("mobilewaterplayer", "getRevampSns");
        params.put("mobile", mobile);
        return params;
    }

    /**
     * Both ints become decimal text, so page 2 with state 0 is sent as "2" and "0".
     */
    public Map<String, String> getOrderListParams(int currentPage, int state) {
        Map<String, String> params = getBaseParams("mobilewaterplayer", "getUserOrderList");
        params.put("state", "" + state);
        params.put("page", "" + currentPage);
        return params;
    }

    public Map<String, String> getOrderInfoParams(String orderId) {
        Map<String, String> params = getBaseParams("mobilewaterplayer", "getUserOrderInfo");
        params.put("order_id", orderId);
        return params;
    }

    public Map<String, String> updateOrderStateParams(String orderSn) {
        Map<String, String> params = getBaseParams("mobilewaterplayer", "getUserOrderReceive");
        params.put("osn", orderSn);
        return params;
    }

    public Map<String, String> updateOrderInfoBeforeParams(String orderId) {
        Map<String, String> params = getBaseParams("mobilewaterplayer", "getUserOrderDeliveryMunDisplay");
        params.put("order_id", orderId);
        return params;
    }

    public Map<String, String> updateOrderInfoParams(String orderId, String recId, String num) {
        Map<String, String> params = getBaseParams("mobilewaterplayer", "getUserOrderDeliveryMunCarry");
        params.put("order_id", orderId);
        params.put("rec_id", recId);
        params.put("goods_num", num);
        return params;
    }

    public Map<String, String> getCountMoneyParams(String startTime, String endTime) {
        Map<String, String> params = getBaseParams("mobilewaterplayer", "getUserCountMoney");
        params.put("start", startTime);
        params.put("end", endTime);
        return params;
    }

    public Map<String, String> getCountWaterParams(String startTime, String endTime) {
        Map<String, String> params = getBaseParams("mobilewaterplayer", "getUserCountMun");
        params.put("start", startTime);
        params.put("end", endTime);
        return params;
    }

    public Map<String, String> getCheckOrderParams(String longitude, String latitude) {
        Map<String, String> params = getBaseParams("mobilewaterplayer", "getDriverSeachWater");
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        return params;
    }

    public Map<String, String> getCheckOrderSearchParams(String search, String longitude, String latitude) {
        Map<String, String> params = getBaseParams("mobilewaterplayer", "getDriverHandSeachWater");
        params.put("seach_text", search);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        return params;
    }

    public Map<String, String> getGoodsListParams(String id) {
        Map<String, String> params = getBaseParams("mobilewaterplayer", "getUserSeeGoodsList");
        params.put("member_id", id);
        return params;
    }

    public Map<String, String> createOrderParams(String member_id, String num, String id) {
        Map<String, String> params = getBaseParams("mobilewaterplayer", "getUserCreateOrder");
        params.put("member_id", member_id);
        params.put("goods_num", num);
        params.put("goods_id", id);
        return params;
    }

    /**
     * Unlike the other builders, op comes from the caller, so the same order_sn can go to
     * whichever action the caller names.
     */
    public Map<String, String> payOrderParams(String op, String order_sn) {
        Map<String, String> params = getBaseParams("mobilewaterplayer", op);
        params.put("order_sn", order_sn);
        return params;
    }

    /**
     * Sends only act and op, with no extra fields.
     */
    public Map<String, String> getUpdateParams() {
        Map<String, String> params = getBaseParams("mobilewaterplayer", "getBTBVersionAndroid");
        return params;
    }

    /**
     * This builder passes a different act value from the rest. The Double arguments use Java's
     * default text form, so 120.5 becomes "120.5", and a null log or lat becomes the text "null"
     * instead of throwing.
     */
    public Map<String, String> postLocationParams(String mobile, Double log, Double lat) {
        Map<String, String> params = getBaseParams("getSights", "member_waterplayer");
        params.put("mobile", mobile);
        params.put("log", "" + log);
        params.put("lat", "" + lat);
        return params;
    }

}
