// Stand-in for the advertising ID client of Google Play services, an ad service that these
// machines lack. It makes one random ID in UUID form and keeps it for the app, and fails while the
// Play services package is not installed.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.util.UUID;

public class AdvertisingIdClient {
    private static Info info;

    /**
     * Works on any thread in this stub, unlike Play services, whose call throws
     * IllegalStateException on the main thread.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context) throws GooglePlayServicesNotAvailableException {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new GooglePlayServicesNotAvailableException(1);
        }
        if (info == null) {
            info = new Info(UUID.randomUUID().toString());
        }
        return info;
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
