// Stand-in for the Google Mobile Ads SDK's AdListener, which is not served here. The app only
// hands listeners on to AdView, and the stand-in AdView raises no ad events.
package com.google.android.gms.ads;

public abstract class AdListener {
}
