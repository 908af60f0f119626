package vchat.common.manager;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;

/**
 * android.net.InetAddresses as a device answers it: under Robolectric isNumericAddress looks the
 * name up, so "localhost" counts as numeric and the OSS client then sends its PUT path-style with
 * no Host header. Here only IPv4 and IPv6 literals are numeric.
 */
@Implements(InetAddresses.class)
public class ShadowNumericAddresses {

    @Implementation
    public static boolean isNumericAddress(String address) {
        if (address.indexOf(':') >= 0) {
            try {
                // a literal with ':' is parsed as IPv6, never looked up
                return InetAddress.getByName(address) != null;
            } catch (Exception e) {
                return false;
            }
        }
        String[] parts = address.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
