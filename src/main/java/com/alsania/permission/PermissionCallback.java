/*
 * Every method has an empty default, so an implementer overrides only the pair it uses; overriding
 * onPermissionGranted itself means onGranted is never called.
 */
package com.alsania.permission;

/**
 * The answer to a permission request. Screens name it onGranted/onDenied, some
 * onPermissionGranted/onPermissionDenied; PermissionHelper calls the latter, which hand on to the
 * former.
 */
public interface PermissionCallback {

    default void onGranted() {
    }

    /** permissions: what was refused, as the notes that say why each is needed. */
    default void onDenied(String permissions) {
    }

    default void onPermissionGranted() {
        onGranted();
    }

    default void onPermissionDenied(String permissions) {
        onDenied(permissions);
    }
}
