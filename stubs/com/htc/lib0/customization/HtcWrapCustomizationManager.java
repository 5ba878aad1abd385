/*
 * Stand-in for HTC's lib0 customization manager, served by no registry: on HTC phones it reads the
 * carrier's customization (ACC) by category. Here each category is read from the system properties
 * named "htc.customization.CATEGORY.KEY".
 */
package com.htc.lib0.customization;

public class HtcWrapCustomizationManager {

    public HtcWrapCustomizationReader getCustomizationReader(String category, int mainVersion, boolean flag) {
        return new HtcWrapCustomizationReader(category);
    }

    /** The device's customer id (CID), the system property htc.customization.cid; "" where unset. */
    public String readCID() {
        return System.getProperty("htc.customization.cid", "");
    }
}
