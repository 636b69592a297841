/*
 * Looks up this device's hardware (MAC) address and returns it as a lowercase hex string with no
 * separators. Each public getter first tries one or more interfaces by name: eth0 only, the
 * wireless interface only, or eth0 and then the wireless interface. If those give no address, it
 * falls back to the first non-loopback, non-virtual interface that has an IPv4 address. Every byte
 * lookup returns null when nothing is found, and `mac2Str` passes that null through, so callers
 * see null instead of an exception.
 */
package com.pelmezo.android.stb.util.helper;

import android.text.TextUtils;

import com.pelmezo.android.stb.util.string.StringUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtil {

    private NetworkUtil() {
    }

    public static String getEth0Address() {
        String address = null;
        // A null array means eth0 does not exist or reported no hardware address, so the IPv4
        // fallback is tried.
        byte[] addr = getHardwareAddressByInterfaceName("eth0");
        if (addr != null) {
            address = mac2Str(addr);
        } else {
            address = mac2Str(getHardwareAdderssOfIPV4());
        }
        return address;
    }

    private static byte[] getHardwareAdderssOfIPV4() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface nif = interfaces.nextElement();
                if (!nif.isLoopback() && !nif.isVirtual()) {//非回路接口, 非虚拟接口
                    Enumeration<InetAddress> inets = nif.getInetAddresses();
                    InetAddress ia = null;
                    while (inets.hasMoreElements()) {
                        ia = inets.nextElement();
                        // An address without ':' is taken as IPv4, so interfaces that have only
                        // IPv6 addresses are skipped. The first match returns that interface's
                        // hardware address, which may itself be null.
                        if (!ia.isLoopbackAddress() && ia.getHostAddress().indexOf(':') < 0) {
                            return nif.getHardwareAddress();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // A SocketException during enumeration ends the search and yields null.
            e.printStackTrace();
        }
        return null;
    }

    public static String getHardwareAddress() {
        String address = null;
        byte[] addr = getHardwareAddressByInterfaceName("eth0");
        if (addr != null) {
            address = mac2Str(addr);
        } else {
            // The wifi.interface system property names the wireless interface; when
            // `StringUtil.isNull` holds for it, "wlan0" is used.
            final String wireless = SystemPropertiesHelper.get("wifi.interface");
            addr = getHardwareAddressByInterfaceName(StringUtil.isNull(wireless) ? "wlan0" : wireless);
            if (addr != null) {
                address = mac2Str(addr);
            } else {
                address = mac2Str(getHardwareAdderssOfIPV4());
                // A zero-length hardware address turns into an empty string in `mac2Str`. Here
                // that becomes null, whereas `getEth0Address` and `getWifiAddress` return the
                // empty string.
                if (!TextUtils.isEmpty(address)) {
                    return address;
                }
                return null;
            }
        }
        return address;
    }

    private static byte[] getHardwareAddressByInterfaceName(String iface) {
        byte[] addr = null;
        try {
            // getByName gives null for an unknown interface name, which is passed on as a null
            // address.
            NetworkInterface nif = NetworkInterface.getByName(iface);
            if (nif != null) {
                addr = nif.getHardwareAddress();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return addr;
    }

    public static String getWifiAddress() {
        String address = null;
        final String wireless = SystemPropertiesHelper.get("wifi.interface");
        byte[] addr = getHardwareAddressByInterfaceName(StringUtil.isNull(wireless) ? "wlan0" : wireless);
        if (addr != null) {
            address = mac2Str(addr);
        } else {
            address = mac2Str(getHardwareAdderssOfIPV4());
        }

        return address;
    }

    private static String mac2Str(byte[] hardwareAddresss) {
        // Null input gives null, so the fallback's result can be passed in directly.
        if (hardwareAddresss == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : hardwareAddresss) {
            // Each byte becomes two hex digits, with negative bytes shown unsigned; for example
            // {0x00, 0x1A, (byte) 0xFF} gives "001aff".
            sb.append(String.format("%02x", b));
        }

        return sb.toString();
    }
}
