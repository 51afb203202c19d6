// Stand-in for the Google Mobile Ads SDK's AdRequest, which is not served here: an empty request
// made by its Builder, with only the members the app calls.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
