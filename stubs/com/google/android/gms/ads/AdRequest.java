// Stand-in for the ad network's AdRequest: the ad network is not rebuilt here, no ad is fetched.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
