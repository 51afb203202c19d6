/*
 * Eager singleton that checks a runtime permission and, when it is missing, hands the request to
 * the CoreAskPermission screen, so the caller always hears the outcome by broadcast. setContext
 * must run before tryPermissionWithDialog, because both the check and the broadcast use the stored
 * context, which starts out null.
 */
package factory.zzz.core.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class CorePermissionManager {
    private static final String TAG="CorePermissionManager";
    /**
     * Created once at class load and shared, so each setContext call replaces the context for
     * every caller.
     */
    private static final CorePermissionManager instance=new CorePermissionManager();
    private Context context;

    public static CorePermissionManager getInstance()
    {
        return instance;
    }

    public void setContext(Context c)
    {
        this.context =c;
    }

    /**
     * The answer comes back as the broadcast name, with boolean extra "result": at once when the
     * permission is already held, else from CoreAskPermission after the user answers.
     */
    public void tryPermissionWithDialog(String permission,Activity activity,String name)
    {
        if(ActivityCompat.checkSelfPermission(context,permission)== PackageManager.PERMISSION_GRANTED){
            Log.d(TAG,"granted already:"+permission);
            Intent intent=new Intent(name);
            intent.putExtra("name",name);
            intent.putExtra("result",true);
            context.sendBroadcast(intent);
        }else{
            Log.d(TAG,"ask:"+permission);
            // The name goes along so the ask screen can later answer under the same broadcast
            // action.
            Intent intent=new Intent(activity,CoreAskPermission.class);
            intent.putExtra("permission",permission);
            intent.putExtra("name",name);
            activity.startActivity(intent);
        }
    }
}
