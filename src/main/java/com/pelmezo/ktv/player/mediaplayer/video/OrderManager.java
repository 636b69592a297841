/*
 * Lazily created singleton that turns ThunderAuth native order calls into OrderResultInfo objects
 * using one shared Jackson mapper. On failure, both calls return an OrderResultInfo holding only a
 * code and message; on success they parse a JSON string into a full OrderResultInfo.
 */
package com.pelmezo.ktv.player.mediaplayer.video;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelmezo.ktv.common.biz.bean.ThunderResponse;
import com.pelmezo.ktv.player.download.HttpInfo;
import com.pelmezo.ktv.player.download.OrderResultInfo;

public class OrderManager {

    /**
     * The holder is initialized only on the first getInstance call, which gives lazy, thread-safe
     * creation through class loading.
     */
    private static class OrderManagerHolder {
        private static OrderManager instance = new OrderManager();
    }

    ObjectMapper mapper = new ObjectMapper();
    public static OrderManager getInstance(){
        return OrderManagerHolder.instance;
    }
    private OrderManager(){
    }

    public OrderResultInfo addOrder(String bussOrder) throws Exception{
        byte[] out = new byte[1024];
        int code = ThunderAuth.nativeAddOrder(bussOrder, out);
        if (code != 0) {
            OrderResultInfo resultInfo = new OrderResultInfo();
            resultInfo.code = code;
            // The buffer starts zero-filled, so its unused tail becomes NUL characters, which trim
            // strips.
            resultInfo.msg = new String(out).trim();
            return resultInfo;
        }
        // On native success the buffer holds HttpInfo JSON whose msg field is itself the
        // OrderResultInfo JSON parsed below.
        HttpInfo httpInfo = mapper.readValue(out, HttpInfo.class);
        if (httpInfo.code != 0) {
            OrderResultInfo resultInfo = new OrderResultInfo();
            resultInfo.code = httpInfo.code;
            resultInfo.msg = httpInfo.msg;
            return resultInfo;
        }
        return mapper.readValue(httpInfo.msg, OrderResultInfo.class);
    }

    public String getOrderDevice() {
        return ThunderAuth.getInstance().deviceIdentity;
    }

    public OrderResultInfo searchOrder() throws Exception{
        int[] code = new int[1];
        Object[] result = ThunderAuth.nativeSearchOrder(code);
        // Element 0 is a status object; element 1 is the JSON result string, which is read only
        // when the status matches LOCAL_OK.
        Object type = result[0];
        if (type instanceof ThunderResponse) {
            if (!ThunderResponse.ThunderResponseCode.compareThunderResponse((ThunderResponse)type, ThunderResponse.ThunderResponseCode.LOCAL_OK)) {
                OrderResultInfo resultInfo = new OrderResultInfo();
                resultInfo.code = ((ThunderResponse) type).getResponseCode();
                resultInfo.msg = ((ThunderResponse) type).getResponseMsg();
                return resultInfo;
            }
        }else{
            OrderResultInfo resultInfo = new OrderResultInfo();
            resultInfo.code = -30003;
            return resultInfo;
        }
        return mapper.readValue((String) result[1], OrderResultInfo.class);
    }
}
