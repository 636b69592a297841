/*
 * Returns a device identifier taken from either the hardware MAC address or the Android ID, chosen
 * by a static type that defaults to MAC. Type values other than the two constants leave the result
 * as mDevicesId. Each lookup is written to the debug log.
 */
package com.pelmezo.ktv.player.helper;

import android.content.Context;
import android.text.TextUtils;

import com.pelmezo.android.stb.util.helper.NetworkUtil;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.player.utils.DeviceUtils;

public class DeviceIdentifier {

    /**
     * 使用 MAC 地址
     */
    public static final int DEVICE_MAC = 0;

    /**
     * 使用 androidId
     */
    public static final int DEVICE_ANDROID_ID = 1;

    /**
     * Read on each getDeviceId call, so setting it switches the source for later calls.
     */
    private static int currentType = 0;
    private static String mDevicesId = "";

    /**
     * 描述：设置device加密类型
     *
     * @param type 0代表android mac 1代表androidId
     */
    public static void setCurrentType(int type) {
        currentType = type;
    }

    public static String getDeviceId(Context context) {
        String devicesId = mDevicesId;

        // The source is consulted only while devicesId is empty.
        if (TextUtils.isEmpty(devicesId)) {
            if (currentType == DEVICE_MAC) {
                devicesId = NetworkUtil.getHardwareAddress();
            } else if (currentType == DEVICE_ANDROID_ID) {
                devicesId = DeviceUtils.getAndroidId(context);
            }

        }

        Logger.debug("DeviceIdentifier", "currentType = " + currentType + "  devicesId =" + devicesId);

        return devicesId;
    }

}
