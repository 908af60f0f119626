/*
 * Answers two questions for H5 pages: an IPv4 address found by walking the network interfaces, and
 * a connection label taken from ConnectivityManager's active network. Neither returns null: a
 * missing answer is "" or "none", so the result can go to a page as it is.
 */
package vchat.common.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device network facts the H5 pages ask for.
 */
public class NetUtil {

    /**
     * The first non-loopback IPv4 address of the device, or "" when it has none.
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces are taken in the system's order and are not filtered by state, so the
            // first IPv4 address found wins even on an interface that is down.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Also reached when enumerating the interfaces throws.
        return "";
    }

    /**
     * "wifi", "2g", "3g", "4g", "mobile", or "none" when not connected.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Subtypes not listed, such as HSPAP or NR, fall to default and give "mobile", not a
            // generation.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return "3g";
                default:
                    return "mobile";
            }
        }
        // Any other connected type, for example ethernet or Bluetooth, is also reported as
        // "mobile".
        return "mobile";
    }
}
