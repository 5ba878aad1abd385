/*
 * Stand-in for HTC's OpenSense social library (com.htc.lib2.opensense.social), served by no
 * registry: the error a social plug-in reports.
 */
package com.htc.lib2.opensense.social;

public class PluginException extends Exception {
    public PluginException(String message) {
        super(message);
    }
}
