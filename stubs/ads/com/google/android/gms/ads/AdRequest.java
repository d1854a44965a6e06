// Stand-in for the ad service's request (com.google.android.gms.ads.AdRequest). The ad service is
// not rebuilt here: a request carries nothing and no device counts as a test device.
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {

    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
