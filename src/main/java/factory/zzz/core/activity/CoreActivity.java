/*
 * Base activity whose creation hands the application context to the CorePermissionManager
 * singleton, so every subclass, including the permission prompt and the main screen, leaves the
 * manager with a usable context.
 */
package factory.zzz.core.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import factory.zzz.core.permission.CorePermissionManager;

public class CoreActivity extends ActionBarActivity {
    Context base_context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        base_context=this.getApplicationContext();
        CorePermissionManager.getInstance().setContext(base_context);
    }
}
