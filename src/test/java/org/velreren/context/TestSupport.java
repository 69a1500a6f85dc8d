package org.velreren.context;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.velreren.context.utils.QyIdUtils;
import org.velreren.context.utils.openudid.OpenUDID_manager;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the host's part, the library's process-wide caches, and contexts of the
 * app's other builds.
 */
public final class TestSupport {

    /**
     * Does the host's part and forgets every cached id, as a new process would.
     */
    public static Context startApp() {
        Context app = RuntimeEnvironment.getApplication();
        QyContext.sAppContext = app;
        for (String field : new String[]{"mResolution", "mIDFV", "mAndroidId", "mIMEI", "mMacAddress", "mClient_version"}) {
            set(QyContext.class, field, "");
        }
        set(QyContext.class, "sOpenUDID", null);
        for (String field : new String[]{"mIMEI", "mMacAddrMD5", "mOpenUDID", "mQyid"}) {
            set(QyIdUtils.class, field, "");
        }
        set(OpenUDID_manager.class, "sOpenUDID", null);
        set(OpenUDID_manager.class, "sInitialized", false);
        return app;
    }

    public static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The app's context as seen by the build with the given package name.
     */
    public static Context withPackage(Context base, final String packageName) {
        return new ContextWrapper(base) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
    }

    /**
     * The preferences file of SharedPreferencesFactory, for values of other types.
     */
    public static SharedPreferences settings(Context context) {
        return context.getSharedPreferences("default_sharePreference", Context.MODE_PRIVATE);
    }

    public static void setWifiMac(Context context, String mac) {
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }
}
