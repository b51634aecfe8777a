package com.tbruyelle.rxpermissions2;

/**
 * Stand-in for RxPermissions' Permission (not served by any registry here): one permission's
 * state, or several permissions' combined, as RxPermissions reports it.
 */
public class Permission {
    /**
     * Unlike RxPermissions' Permission, this stub has no name field with the permission's name.
     */
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
