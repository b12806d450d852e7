// Stand-in for the Google Mobile Ads SDK's AdRequest: an ad service is not rebuilt here, so a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
