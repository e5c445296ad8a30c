/*
 * Alarm receiver whose only customization is supplying APKXDownloadService as its download service
 * class.
 */
package com.veldaza.v2021.module.apkx;

import com.stn.apkx.DownloadAlarmReceiver;

public class APKXDownloadAlarmReceiver extends DownloadAlarmReceiver {
    @Override
    public Class getDownloadServiceClass() {
        // Matches the checker activity's getDownloadServiceClass, so both name the same service.
        return APKXDownloadService.class;
    }
}
