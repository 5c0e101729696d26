package com.galnodor.ota.sdk.util;

/**
 * Hex text for byte arrays, used in logs.
 */
public class HexString {

    /**
     * Upper-case hex pairs separated by spaces, e.g. {1, -1} gives "01 FF".
     */
    public static String hexifyByteArray(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
