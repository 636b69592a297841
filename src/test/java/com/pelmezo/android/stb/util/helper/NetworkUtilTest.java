package com.pelmezo.android.stb.util.helper;

import static org.junit.Assert.assertEquals;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** The box's MAC, as sent in reports (box_mac, roomip, mac_id): checked against this machine's interfaces. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    @Test
    public void macIsEth0ElseFirstIpv4InterfaceWithoutWifiInterface() throws Exception {
        ShadowSystemProperties.override("wifi.interface", "ktvabsent0");
        String fallback = mac(firstIpv4Interface());
        String eth0 = mac(NetworkInterface.getByName("eth0"));
        assertEquals(eth0 != null ? eth0 : fallback, NetworkUtil.getHardwareAddress());
        assertEquals(fallback, NetworkUtil.getWifiAddress()); // no such wifi interface
    }

    /** The first interface, not loopback or virtual, with an IPv4 address other than loopback. */
    private static NetworkInterface firstIpv4Interface() throws SocketException {
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (nif.isLoopback() || nif.isVirtual()) continue;
            for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) return nif;
            }
        }
        return null;
    }

    /** Lower-case hex, two digits a byte, no separators; null without an address. */
    private static String mac(NetworkInterface nif) throws SocketException {
        byte[] address = nif == null ? null : nif.getHardwareAddress();
        return address == null ? null : HexFormat.of().formatHex(address);
    }
}
