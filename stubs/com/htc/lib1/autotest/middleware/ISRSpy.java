/*
 * Stand-in for HTC's automated-test middleware spy (com.htc.lib1.autotest.middleware.ISRSpy),
 * served by no registry. A spy lets a test harness see what an app's test controller offers.
 */
package com.htc.lib1.autotest.middleware;

public interface ISRSpy {
    /** The signatures of the methods the harness may look at. */
    String[] getMethodList();
}
