package org.velreren.basecore.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageCheckor {

    /**
     * The public directory of the given type, or null while external storage is not mounted.
     */
    public static File getStoragePublicDir(Context context, String type) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStoragePublicDirectory(type);
    }
}
