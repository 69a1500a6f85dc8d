/*
 * Robolectric tests of the device identifiers served by QyContext, QyIdUtils and ProtectWrapper.
 * Device values are fed in through shadows of the telephony, settings and Wi-Fi services.
 * TestSupport.startApp clears the static caches to act as a new process, which lets the tests tell
 * values from memory apart from values in stored preferences or from the device. Several checks
 * depend on the order of steps, because a restart between calls is what forces a lookup past the
 * in-memory copy.
 */
package org.velreren.context;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.velreren.basecore.algorithm.MD5Algorithm;
import org.velreren.basecore.utils.CommonUtils;
import org.velreren.basecore.utils.FileUtils;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.context.utils.QyIdUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QyContextTest {
    private static final String IMEI = "861234567890123";
    private static final String MAC = "aa:bb:cc:dd:ee:ff";

    private Context app;

    @Before
    public void setUp() {
        app = TestSupport.startApp();
    }

    /**
     * Grants READ_PHONE_STATE so the IMEI can be read, then sets IMEI, ANDROID_ID and the Wi-Fi
     * MAC in one go.
     */
    private void giveDevice(String imei, String androidId, String mac) {
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(imei);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        TestSupport.setWifiMac(app, mac);
    }

    @Test
    public void deviceIdentifiersAreCachedAndPersisted() {
        giveDevice(IMEI, "9f3c", MAC);

        // Even with a null context, the resolution comes back as two digit groups joined by '*'.
        assertTrue(QyContext.getResolution(null).matches("\\d+\\*\\d+"));
        QyContext.setClientVersion("9.9.0");
        assertEquals("9.9.0", QyContext.getClientVersion(app));
        String idfv = QyContext.getIDFV(app);
        assertTrue(idfv.matches("[0-9a-f]{32}"));
        assertEquals("9f3c", QyContext.getAndroidId(app));
        assertEquals(IMEI, QyContext.getDeviceId(app));
        assertEquals(MAC, QyContext.getMacAddress(app));
        assertEquals(MD5Algorithm.md5(MAC), QyContext.getEncodedMacAddress(app));
        // With true the MAC is URL-encoded rather than hashed, so each colon becomes %3A.
        assertEquals("aa%3Abb%3Acc%3Add%3Aee%3Aff", QyContext.getEncodedMacAddress(app, true));
        // The new device id joins IMEI, ANDROID_ID and the MD5 of the MAC with underscores.
        assertEquals(IMEI + "_9f3c_" + MD5Algorithm.md5(MAC), QyContext.getNewDeviceId(app));
        String sid = QyContext.getSid();
        // The session id is at least 16 lowercase letters or digits and stays the same on repeated
        // calls.
        assertTrue(sid.matches("[0-9a-z]{16,}"));
        assertEquals(sid, QyContext.getSid());
        QyContext.setDid("did-1");
        assertEquals("did-1", QyContext.getDid());

        // a new process finds the stored values, though the device gives none now
        TestSupport.startApp();
        // The device now reports an empty IMEI and MAC, so matching values below can only come
        // from storage; the IDFV is likewise persisted.
        giveDevice("", "9f3c", "");
        assertEquals(IMEI, QyContext.getIMEI(app));
        assertEquals(MAC, QyContext.getMacAddress(app));
        assertEquals(idfv, QyContext.getIDFV(app));
        assertFalse(QyContext.isPluginProcess("org.velreren.context", "org.velreren.context"));
    }

    @Test
    public void newDeviceIdShowsMissingPartsAsZeroAndNonHexAsZ() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1:G");
        TestSupport.setWifiMac(app, "");
        // Trace: with no phone permission the IMEI gives 0 and the empty MAC gives 0; in a1:G the
        // colon and G are not hex, so each becomes Z, which gives 0_a1ZZ_0.
        assertEquals("0_a1ZZ_0", QyContext.getNewDeviceId(app));
    }

    @Test
    public void storedFailMacIsReadAgainAndOtherStoredMacIsKept() {
        // A stored 02:00:00:00:00:00 is not returned: the Wi-Fi MAC is read instead and overwrites
        // it in storage.
        SharedPreferencesFactory.set(app, "VALUE_MAC_ADDRESS_INFO", "02:00:00:00:00:00");
        TestSupport.setWifiMac(app, MAC);
        assertEquals(MAC, QyContext.getMacAddress(app));
        assertEquals(MAC, SharedPreferencesFactory.get(app, "VALUE_MAC_ADDRESS_INFO", ""));

        TestSupport.startApp();
        // Any other stored MAC wins over the Wi-Fi value after a restart.
        SharedPreferencesFactory.set(app, "VALUE_MAC_ADDRESS_INFO", "11:22:33:44:55:66");
        assertEquals("11:22:33:44:55:66", QyContext.getMacAddress(app));
    }

    @Test
    public void pluginProcessIsPackagePluginWithAtMostOneDigit() {
        // A plugin process is the package name plus :plugin and at most one digit; plugin12,
        // another package or an empty name do not count.
        assertTrue(QyContext.isPluginProcess("app:plugin", "app"));
        assertTrue(QyContext.isPluginProcess("app:plugin2", "app"));
        assertFalse(QyContext.isPluginProcess("app:plugin12", "app"));
        assertFalse(QyContext.isPluginProcess("other:plugin", "app"));
        assertFalse(QyContext.isPluginProcess("", "app"));
    }

    @Test
    public void qiyiIdIsSavedAndLookedUp() {
        // Saving puts the id in memory and under QIYI_QIYIID, so even the null-context lookup
        // finds it.
        QyContext.saveQiyiId(app, "qy123");
        assertEquals("qy123", QyContext.getQiyiId());
        assertEquals("qy123", QyContext.getQiyiId(null));
        assertEquals("qy123", SharedPreferencesFactory.get(app, "QIYI_QIYIID", ""));

        String aqyid = QyContext.getAQyId(app);
        // aqyid joins the V1 IMEI, MAC MD5 and OpenUDID with underscores; its MD5 is the V2 id.
        assertEquals(QyIdUtils.getImeiV1(app) + "_" + QyIdUtils.getMacAddrMd5V1(app) + "_"
                + QyIdUtils.getOpenUDIDV1(app), aqyid);
        assertEquals(MD5Algorithm.md5(aqyid), QyContext.getQiyiIdV2(app));
    }

    @Test
    public void qiyiIdLookupGoesMemoryNewPrefsOldPrefsFileThenGeneration() throws Exception {
        // The file source lives under Downloads/.ids, which needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File ids = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ".ids");
        assertTrue(ids.mkdirs());
        File qyidFile = new File(ids, "qyid_v1.txt");

        CommonUtils.savePhoneId(app, "qyid_v1", "fromNewPrefs");
        SharedPreferencesFactory.set(app, "QIYI_QIYIID", "fromOldPrefs");
        FileUtils.string2File("fromFile", qyidFile.getPath());
        assertEquals("fromNewPrefs", QyIdUtils.getQiyiId(app));

        // Each restart clears memory, and a stored "0" counts as absent, so the lookup falls
        // through to the next source: new preferences, old preferences, then the file.
        TestSupport.startApp();
        CommonUtils.savePhoneId(app, "qyid_v1", "0");
        assertEquals("fromOldPrefs", QyIdUtils.getQiyiId(app));

        TestSupport.startApp();
        SharedPreferencesFactory.set(app, "QIYI_QIYIID", "0");
        assertEquals("fromFile", QyIdUtils.getQiyiId(app));
        // The value found in the file is copied into the new preferences.
        assertEquals("fromFile", CommonUtils.getPhoneId(app, "qyid_v1"));

        TestSupport.startApp();
        CommonUtils.savePhoneId(app, "qyid_v1", "0");
        assertTrue(qyidFile.delete());
        giveDevice(IMEI, "9f3c", MAC);
        // With every source absent the id is generated, here from the IMEI, and saved.
        assertEquals(IMEI, QyIdUtils.getQiyiId(app));
        assertEquals(IMEI, CommonUtils.getPhoneId(app, "qyid_v1"));

        // memory comes first
        CommonUtils.savePhoneId(app, "qyid_v1", "later");
        assertEquals(IMEI, QyIdUtils.getQiyiId(app));
    }

    @Test
    public void openUdidIsMadeOnceAndKept() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9f3c");
        // The OpenUDID is taken from ANDROID_ID at init and kept after a restart even when
        // ANDROID_ID changes.
        QyContext.initOpenUDID(app);
        assertEquals("9f3c", QyContext.getOpenUDID(app));
        assertEquals("9f3c", QyContext.getOpenUDID());

        TestSupport.startApp();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        assertEquals("9f3c", QyContext.getOpenUDID());
    }

    @Test
    public void protectWrapperSignsWhatItIsGiven() {
        String signed = ProtectWrapper.getQdsc(app, "/a?b=1");
        // The signature is 32 lowercase hex characters and changes with the input; qddc gives 16
        // bytes and repeats for the same input.
        assertTrue(signed.matches("[0-9a-f]{32}"));
        assertNotEquals(signed, ProtectWrapper.getQdsc(app, "/a?b=2"));
        assertEquals(16, ProtectWrapper.getQddc(app, new byte[]{1, 2}).length);
        assertArrayEquals(ProtectWrapper.getQddc(app, new byte[]{1, 2}), ProtectWrapper.getQddc(app, new byte[]{1, 2}));
        assertNotEquals(ProtectWrapper.getContent(app, ProtectWrapper.GPHONE, "k", "1"),
                ProtectWrapper.getContent(app, ProtectWrapper.GPAD, "k", "1"));
        assertTrue(ProtectWrapper.getContent2(app, "s1", "s2", "k", "1").matches("[0-9a-f]{32}"));
        assertTrue(ProtectWrapper.getQdtm(app, "1", "2", "src").matches("[0-9a-f]{32}"));
        assertTrue(ProtectWrapper.getQdvf(app, "ss", "src").matches("[0-9a-f]{32}"));
        assertEquals(0, ProtectWrapper.getEmud(app));
    }
}
