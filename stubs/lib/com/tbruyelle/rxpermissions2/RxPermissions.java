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

    public Observable<Permission> requestEach(String... permissions) {
        return Observable.fromArray(permissions).map(name -> {
            boolean granted = ContextCompat.checkSelfPermission(activity, name)
                    == PackageManager.PERMISSION_GRANTED;
            boolean rationale = !granted
                    && ActivityCompat.shouldShowRequestPermissionRationale(activity, name);
            if (logging) {
                Log.d("RxPermissions", name + " granted=" + granted);
            }
            return new Permission(name, granted, rationale);
        });
    }
}
