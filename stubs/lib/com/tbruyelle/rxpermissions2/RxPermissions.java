package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;

/**
 * Stand-in for RxPermissions (not served by any registry here). It reports the real permission
 * state of the activity; it shows no system request dialog, so a permission that is not granted
 * already is reported as refused.
 */
public class RxPermissions {
    private final FragmentActivity activity;
    private boolean logging;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    /** One Permission for all the names: granted when every name is, rationale when any shows one. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return Observable.fromCallable(() -> {
            boolean granted = true;
            boolean rationale = false;
            for (String name : permissions) {
                boolean one = ContextCompat.checkSelfPermission(activity, name)
                        == PackageManager.PERMISSION_GRANTED;
                granted &= one;
                rationale |= !one && ActivityCompat.shouldShowRequestPermissionRationale(activity, name);
                if (logging) {
                    Log.d("RxPermissions", name + " granted=" + one);
                }
            }
            return new Permission(granted, rationale);
        });
    }
}
