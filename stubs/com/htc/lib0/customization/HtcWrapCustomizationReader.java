/*
 * Stand-in for HTC's lib0 customization reader (see HtcWrapCustomizationManager): one category's
 * keys, read from the system properties "htc.customization.CATEGORY.KEY"; arrays are comma-separated.
 */
package com.htc.lib0.customization;

public class HtcWrapCustomizationReader {
    private final String mPrefix;

    HtcWrapCustomizationReader(String category) {
        mPrefix = "htc.customization." + category + ".";
    }

    private String value(String key) {
        return System.getProperty(mPrefix + key);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        String v = value(key);
        return v == null ? defaultValue : Boolean.parseBoolean(v);
    }

    public byte readByte(String key, byte defaultValue) {
        String v = value(key);
        return v == null ? defaultValue : Byte.parseByte(v);
    }

    public int readInteger(String key, int defaultValue) {
        String v = value(key);
        return v == null ? defaultValue : Integer.parseInt(v);
    }

    public String readString(String key, String defaultValue) {
        String v = value(key);
        return v == null ? defaultValue : v;
    }

    public String[] readStringArray(String key, String[] defaultValue) {
        String v = value(key);
        return v == null ? defaultValue : v.split(",");
    }

    public int[] readIntArray(String key, int[] defaultValue) {
        String[] v = readStringArray(key, null);
        if (v == null) {
            return defaultValue;
        }
        int[] result = new int[v.length];
        for (int i = 0; i < v.length; i++) {
            result[i] = Integer.parseInt(v[i].trim());
        }
        return result;
    }
}
