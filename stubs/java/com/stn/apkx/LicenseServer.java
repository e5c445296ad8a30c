// Stand-in for Google Play's licence server, which cannot be reached here: it always refuses.
package com.stn.apkx;

import android.content.Context;

public final class LicenseServer {
    private LicenseServer() {
    }

    public static boolean allowsDownload(Context context, String publicKey, byte[] salt) {
        return false;
    }
}
