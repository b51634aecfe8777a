package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the JPush push SDK, which no registry here serves. The push service itself is not
 * rebuilt: setAlias only records the alias this device would be reached by, in the log under the
 * tag "JPush".
 */
public class JPushInterface {

    public static void setAlias(Context context, int sequence, String alias) {
        Log.i("JPush", "setAlias sequence=" + sequence + " alias=" + alias);
    }
}
