/*
 * Holds the cloud-messaging permission name as a constant for code that must reference it.
 */
package scot.wings.android.wings;

public final class Manifest {

    /**
     * Permissions for Manifest file
     */
    public static final class permission {

        public static final String C2D_MESSAGE="com.google.android.gcm.wings.app.permission.C2D_MESSAGE";

    }


}
