/*
 * Stand-in for HTC's OpenSense social library, served by no registry: the authority of the social
 * provider, which holds the user's preferences (such as which accounts are enabled).
 */
package com.htc.lib2.opensense.social;

public final class SocialContract {
    public static final String CONTENT_AUTHORITY = "com.htc.opensense.social";

    private SocialContract() {
    }
}
