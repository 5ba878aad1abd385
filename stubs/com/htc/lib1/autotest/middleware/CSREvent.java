/*
 * Stand-in for HTC's automated-test middleware event (com.htc.lib1.autotest.middleware.CSREvent),
 * served by no registry. An event is one command line that a test harness sends to an app's
 * CSRController: the command's name and its arguments, separated by spaces; toString() gives
 * that line.
 */
package com.htc.lib1.autotest.middleware;

public class CSREvent {
    private final String mCommand;

    public CSREvent(String command) {
        mCommand = command == null ? "" : command;
    }

    @Override
    public String toString() {
        return mCommand;
    }
}
