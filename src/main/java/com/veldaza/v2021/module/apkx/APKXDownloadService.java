package com.veldaza.v2021.module.apkx;

import com.stn.apkx.DownloadService;

/**
 * This stubs out the download service with the values obtained through apkx.
 */
public class APKXDownloadService extends DownloadService {

    @Override
    public byte[] getSALT() {
        return new byte[] {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
    }

    @Override
    public String getAlarmReceiverClassName() {
        // This is the plain class name with no package, so it must change if
        // APKXDownloadAlarmReceiver is renamed.
        return "APKXDownloadAlarmReceiver";
    }

    @Override
    public String getPublicKey() {
        return "YOUR_LICENSING_PUBLIC_KEY";
    }
}
