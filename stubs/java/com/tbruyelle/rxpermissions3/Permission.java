// Stand-in for RxPermissions' Permission (not served by any registry here): one permission and whether it is granted.
package com.tbruyelle.rxpermissions3;

/**
 * Unlike RxPermissions' Permission, this has no shouldShowRequestPermissionRationale field.
 */
public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
