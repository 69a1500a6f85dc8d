/*
 * Stand-in for the support library's ContextCompat, which is served only as an AAR that Maven
 * can't put on a class path. Only the member this library calls.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
