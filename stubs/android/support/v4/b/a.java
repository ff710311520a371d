/*
 * Stand-in for the support library's context helper (ContextCompat, minified to
 * android.support.v4.b.a): the runtime permission check that AlbumActivity calls.
 */
package android.support.v4.b;

import android.content.Context;
import android.os.Process;

public class a {
    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int a(Context context, String permission) {
        if (permission == null)
            throw new IllegalArgumentException("permission is null");
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
