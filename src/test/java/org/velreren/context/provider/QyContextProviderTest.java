/*
 * Robolectric tests of QyContextProvider, which hands ids and area mode to other processes through
 * content URIs. query() goes through the real ContentResolver, while obtain() is the helper a
 * caller uses. The @After step restores mainland area mode because one test changes the shared
 * AreaMode.
 */
package org.velreren.context.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.context.QyContext;
import org.velreren.context.TestSupport;
import org.velreren.context.mode.AreaMode;
import org.velreren.context.mode.ModeContext;
import org.velreren.context.utils.ApkInfoUtil;
import org.velreren.context.utils.DeviceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QyContextProviderTest {
    private static final String AUTHORITY = "content://com.qiyi.video.qycontext/";

    private Context app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = TestSupport.startApp();
        resolver = app.getContentResolver();
    }

    @After
    public void restoreMainlandMode() {
        ModeContext.obtainAreaMode().setAreaMode(false);
        ModeContext.obtainAreaMode().setSysLang(AreaMode.Lang.CN);
        ModeContext.obtainAreaMode().setTraditional(false);
    }

    private String query(String key) {
        // The column read is named by the last path segment of the key, and the cursor must have
        // at least one row.
        try (Cursor cursor = resolver.query(Uri.parse(AUTHORITY + key), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(cursor.getColumnIndexOrThrow(Uri.parse(key).getLastPathSegment()));
        }
    }

    @Test
    public void otherProcessesGetTheIdsAndAreaMode() {
        // Each key must give the same value that the in-process getter returns.
        assertEquals(QyContext.getQiyiId(app), query(QyContextProvider.QIYI_ID_KEY));
        assertEquals(DeviceUtils.getQyIdV2(app), query(QyContextProvider.QIYI_IDV2_KEY));
        assertEquals(DeviceUtils.getOriginIds(app), query(QyContextProvider.AQIYI_ID_KEY));
        assertEquals(QyContext.getIDFV(app), query(QyContextProvider.IDFV_KEY));
        assertEquals(QyContext.getSid(), query(QyContextProvider.SID_KEY));
        assertEquals(QyContext.getOpenUDID(), query(QyContextProvider.OPEN_UDID_KEY));

        ModeContext.obtainAreaMode().setAreaMode(true);
        ModeContext.obtainAreaMode().setSysLang(AreaMode.Lang.MO);
        ModeContext.obtainAreaMode().setTraditional(true);
        // obtain answers for a context with the main app's package name; with the test app's own
        // package it returns null, as the next test checks.
        Context mainApp = TestSupport.withPackage(app, ApkInfoUtil.QIYI_PACKAGE_NAME);
        assertEquals(QyContext.getQiyiId(app), QyContextProvider.obtain(mainApp, QyContextProvider.QIYI_ID_KEY));
        // The returned area mode keeps the mode, script and language set above, with mainland IP
        // true and Taiwan IP false.
        AreaMode areaMode = QyContextProvider.obtain(mainApp, QyContextProvider.AREA_MODE_KEY);
        assertTrue(areaMode.isTaiwanMode());
        assertTrue(areaMode.isTraditional());
        assertTrue(areaMode.isMainlandIP());
        assertFalse(areaMode.isTaiwanIP());
        assertEquals(AreaMode.Lang.MO, areaMode.getSysLang());
    }

    @Test
    public void unknownKeysOtherPackagesAndWritesGetNothing() {
        // Unknown keys and paths outside the known keys give no cursor at all.
        assertNull(resolver.query(Uri.parse(AUTHORITY + "common/unknown"), null, null, null, null));
        assertNull(resolver.query(Uri.parse(AUTHORITY + "other"), null, null, null, null));
        assertNull(QyContextProvider.obtain(app, QyContextProvider.QIYI_ID_KEY));

        Uri qyid = Uri.parse(AUTHORITY + QyContextProvider.QIYI_ID_KEY);
        ContentValues values = new ContentValues();
        values.put("qyid", "forged");
        // Writes are refused: insert gives null, and update and delete change 0 rows.
        assertNull(resolver.insert(qyid, values));
        assertEquals(0, resolver.update(qyid, values, null, null));
        assertEquals(0, resolver.delete(qyid, null, null));
    }
}
