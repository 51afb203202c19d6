/*
 * Activity that asks for one runtime permission, named in its launch intent, and reports the
 * answer by broadcast. The "permission" extra picks the permission. The "name" extra becomes both
 * the broadcast action and an extra, so a receiver registered for that action, such as
 * CorePermissionReceiver, gets a boolean "result". The activity finishes as soon as the broadcast
 * is sent, so the answer travels only through that broadcast.
 */
package factory.zzz.core.permission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Window;

import factory.zzz.core.activity.CoreActivity;
import factory.zzz.matrix_effects_maker.R;

public class CoreAskPermission extends CoreActivity {
    private static final String TAG="CoreAskPermission";
    private static final int REQUEST_CODE=115;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG,"onCreate");
        // Window features must be requested before setContentView, so this comes before the layout
        // is set; the bar is then hidden.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.core_ask_permission);
        String permissionName=getIntent().getStringExtra("permission");
        String[] permissionArray={permissionName};
        // The fixed request code lets onRequestPermissionsResult ignore answers to any other
        // request.
        ActivityCompat.requestPermissions(this, permissionArray, REQUEST_CODE);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode==REQUEST_CODE) {
            Log.d(TAG, "onRequestPermissionsResult,grantResults:" + grantResults.toString());
            Intent intent=new Intent(getIntent().getStringExtra("name"));
            intent.putExtra("name",getIntent().getStringExtra("name"));
            // Only an explicit grant of the first permission reports true; a denial, an empty
            // array or any other value reports false.
            Boolean result=false;
            // a cancelled request delivers an empty result array
            if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                Log.d(TAG,"user say ok");
                result=true;
            }else if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_DENIED){
                Log.d(TAG,"user say no");
                result=false;
            }else{
                Log.d(TAG,"else ?");
                result=false;
            }

            intent.putExtra("result",result);
            // The broadcast is sent before finishing so the answer is delivered even though this
            // screen closes at once.
            sendBroadcast(intent);
            finish();
        }
    }
}
