/*
 * Holds one static helper for HTTPS certificate handling; calling it has no effect and it returns
 * at once.
 */
package com.selredex.videodownloader.allvideo;

public class UtilsInsta {
    /**
     * Leaves certificate checking on while VideoContentSearch inspects a page's resources: the
     * process-wide HTTPS default is shared with every other connection, so nothing is changed.
     */
    public static void disableSSLCertificateChecking() {
    }
}
