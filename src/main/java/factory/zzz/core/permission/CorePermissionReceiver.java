/*
 * One-shot broadcast receiver that registers itself for a given action when it is constructed. On
 * the first matching broadcast it stores the intent's boolean "result" extra, passes the intent to
 * an optional callback and unregisters. getResult returns false until that broadcast arrives.
 */
package factory.zzz.core.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class CorePermissionReceiver extends BroadcastReceiver {
    private static final String TAG="CorePermissionReceiver";
    private Context context;
    private Boolean result=false;
    public interface CallBackFunction{
        public void callBack(Context context,Intent intent);
    }
    private CallBackFunction callBackFunction;
    public CorePermissionReceiver(Context c,String name,CallBackFunction cbf)
    {
        Log.d(TAG,"CorePermissionReceiver,name:"+name);
        this.context =c;
        // Registering in the constructor means creating the object is enough to start listening.
        this.context.registerReceiver(this,new IntentFilter(name));
        this.callBackFunction=cbf;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"onReceive");
        // Stored before the callback runs, so the callback can read it through getResult.
        result=intent.getBooleanExtra("result",false);

        if(callBackFunction!=null) {
            callBackFunction.callBack(context, intent);
        }
        // Unregistering after the callback limits each instance to a single broadcast.
        context.unregisterReceiver(this);
    }

    public boolean getResult()
    {
        return result;
    }
}
