/*
 * A RelativeLayout that inflates its own banner layout and requests an ad as soon as it is built.
 * All three constructors run the same setup, so the view works whether it is created in code or
 * from XML.
 */
package factory.zzz.core.admob;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import factory.zzz.matrix_effects_maker.R;

public class CoreAdmobBanner extends RelativeLayout {
    private static final String TAG = "CoreAdmobBanner";
    private AdView mAdView;
    public CoreAdmobBanner(Context context) {
        super(context);
        onCreate();
    }
    public CoreAdmobBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }
    public CoreAdmobBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onCreate();
    }
    private void onCreate() {
        Log.d(TAG,"onCreate");
        // Passing this as the root attaches the inflated layout as a child, so the findViewById
        // below searches inside it.
        inflate(getContext(), R.layout.core_admob_banner, this);
        mAdView=findViewById(R.id.coreAdmobObject);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Forwards to the inner AdView, which any constructor has already created and started loading.
     */
    public void setAdListener(AdListener adListener)
    {
        mAdView.setAdListener(adListener);
    }

}
