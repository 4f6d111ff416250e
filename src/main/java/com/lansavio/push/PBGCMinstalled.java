package com.lansavio.push;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

class PBGCMinstalled {

    /**
     * GET_ACTIVITIES asks the package manager for activities; only the enabled flag is read. An
     * absent package gives false.
     */
    static boolean isGMSInstalledAndEnabled() {
        try {
            PackageInfo info = Lansavio.getContext().getPackageManager().
                    getPackageInfo("com.google.android.gms", PackageManager.GET_ACTIVITIES);
            return info.applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }

}
