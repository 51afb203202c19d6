package factory.zzz.matrix_effects_maker;

import android.os.Bundle;

import factory.zzz.core.activity.CoreActivity;
import factory.zzz.core.admob.CoreAdmobBanner;

/** The exit screen that MainActivity starts as the app is left: it shows the ad banner. */
public class ads extends CoreActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new CoreAdmobBanner(this));
	}
}
