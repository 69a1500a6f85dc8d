/*
 * Checks the utility classes of the context library under Robolectric: package identity and build
 * parameters, deep-link launch sources, hardware summaries, mobile-operator detection, screen
 * keep-on counting, shortcut broadcasts and URL classification. Every test starts from the context
 * that setUp obtains through TestSupport.startApp, and several derive package-specific contexts
 * from it with TestSupport.withPackage. Robolectric shadows provide the package manager, telephony
 * service, permission grants and broadcast log, so installs, subscriber ids and sent intents are
 * set up or read back inside the test itself.
 */
package org.velreren.context.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.context.TestSupport;
import org.velreren.context.constants.AppConstants;
import org.velreren.context.utils.OperatorUtil.OPERATOR;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Reassigned by setUp before every test method, so each test works from the context obtained
     * for it.
     */
    private Context app;

    @Before
    public void setUp() {
        app = TestSupport.startApp();
    }

    @Test
    public void whichBuildThisIs() {
        // Contexts that report another package name, so the same static helpers can be asked about
        // the alternative build and the tablet build within one test.
        Context pps = TestSupport.withPackage(app, ApkInfoUtil.PPS_PACKAGE_NAME);
        Context pad = TestSupport.withPackage(app, ApkInfoUtil.QIYI_PAD_PACKAGE_NAME);
        assertTrue(ApkInfoUtil.isPpsPackage(pps));
        assertFalse(ApkInfoUtil.isQiyiPackage(pps));
        assertEquals("tv.pps.mobile", ApkInfoUtil.getAppId(pps));
        assertEquals(65, ApkInfoUtil.getAppid(pps));
        assertEquals("35", ApkInfoUtil.getAgentType(pps));
        assertTrue(ApkInfoUtil.isQiyiHdPackage(pad));
        assertEquals("24", ApkInfoUtil.getAgentType(pad));
        assertEquals("com.qiyi.video", ApkInfoUtil.getAppId(pad));
        // The unwrapped context reports the default phone build: agent type 21 and app id 42,
        // against 35 and 65 for the PPS package and 24 for the tablet package.
        assertEquals("21", ApkInfoUtil.getAgentType(app));
        assertEquals(42, ApkInfoUtil.getAppid(app));
        assertEquals("com.qiyi.video", ApkInfoUtil.getBunldId());
        assertEquals(ApkInfoUtil.getAppkey(), AppConstants.param_mkey_phone);
        assertFalse(ApkInfoUtil.isTianyidaPkg());

        // Before anything is installed, the installed check is false and the version lookup
        // returns -1; after the shadow package manager installs a package with version code 800,
        // both lookups read it back.
        assertFalse(ApkInfoUtil.hasQiyiAppInstalled(app));
        assertEquals(-1, ApkInfoUtil.getQiyiAppVersionCode(app));
        PackageInfo qiyi = new PackageInfo();
        qiyi.packageName = ApkInfoUtil.QIYI_PACKAGE_NAME;
        qiyi.versionCode = 800;
        shadowOf(app.getPackageManager()).installPackage(qiyi);
        assertTrue(ApkInfoUtil.hasQiyiAppInstalled(app));
        assertEquals(800, ApkInfoUtil.getQiyiAppVersionCode(app));
    }

    @Test
    public void launchSourceOfDeepLink() {
        // A view intent with ftype=5 on the app's own scheme yields source 27 plus the subtype
        // parameter, or an empty subtype when it is absent; a link without ftype, another scheme
        // or a null intent yields two empty strings.
        assertArrayEquals(new String[]{"27", "ad"}, launchSource("iqiyi://mobile/player?ftype=5&subtype=ad"));
        assertArrayEquals(new String[]{"27", ""}, launchSource("iqiyi://mobile/player?ftype=5"));
        assertArrayEquals(new String[]{"", ""}, launchSource("iqiyi://mobile/home"));
        assertArrayEquals(new String[]{"", ""}, launchSource("http://other/?ftype=5"));
        assertArrayEquals(new String[]{"", ""}, DeepLinkUtil.getThirdPartLaunchSource(null));
    }

    private static String[] launchSource(String link) {
        // Wraps the link in an ACTION_VIEW intent, the form the deep-link helper reads.
        return DeepLinkUtil.getThirdPartLaunchSource(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Test
    public void hardwareSummary() throws Exception {
        // The setters feed the static values that the getters and the context-free summary return;
        // the summary is URL-encoded JSON, so it is decoded before parsing.
        DevHdHelper.setCpuClock(1800);
        DevHdHelper.setRam(4096);
        DevHdHelper.setTSTypeFormatHF("ts");
        assertEquals(1800, DevHdHelper.getCpuClock());
        assertEquals(4096, DevHdHelper.getRam());
        assertEquals("ts", DevHdHelper.getTSTypeFormatHF());

        JSONObject set = new JSONObject(URLDecoder.decode(DevHdHelper.getDevHdInfo(), "UTF-8"));
        assertEquals(1800, set.getInt("cpu"));
        assertTrue(set.getString("mem").matches("[0-9.]+MB"));

        // The context overload describes the running device instead: core count and SDK level must
        // match the runtime, and a null context gives an empty string.
        JSONObject device = new JSONObject(URLDecoder.decode(DevHdHelper.getDevHdInfo(app), "UTF-8"));
        assertEquals(Runtime.getRuntime().availableProcessors(), device.getInt("cpu_core"));
        assertEquals(Build.VERSION.SDK_INT, device.getInt("platform_ver"));
        assertTrue(device.getDouble("scrn_size") > 0);
        assertTrue(device.has("gyro") && device.has("mem") && device.has("gpu"));
        assertEquals("", DevHdHelper.getDevHdInfo(null));
    }

    @Test
    public void mobileOperatorFromStoredIdBeforeTheSim() {
        // With no stored operator_id and no subscriber id the result is UNKNOWN; a stored id of 2
        // maps to the mobile operator, and an unmapped id such as 7 falls back to UNKNOWN.
        assertEquals(OPERATOR.UNKNOWN, OperatorUtil.getOperatorType(app));
        TestSupport.settings(app).edit().putInt("operator_id", 2).commit();
        assertEquals(OPERATOR.China_Mobile, OperatorUtil.getOperatorType(app));
        TestSupport.settings(app).edit().putInt("operator_id", 7).commit();
        assertEquals(OPERATOR.UNKNOWN, OperatorUtil.getOperatorType(app));
    }

    @Test
    public void mobileOperatorFromImsiPrefix() {
        // The subscriber id is ignored until READ_PHONE_STATE is granted; after that the operator
        // follows the IMSI prefix, so 46001 maps to the unicom constant, 46007 to mobile, 46011 to
        // telecom, and 31026, from a country code other than 460, to UNKNOWN.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("460011234567890");
        assertEquals(OPERATOR.UNKNOWN, OperatorUtil.getOperatorType(app));
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(OPERATOR.China_Unicom, OperatorUtil.getOperatorType(app));
        shadowOf(telephony).setSubscriberId("460071234567890");
        assertEquals(OPERATOR.China_Mobile, OperatorUtil.getOperatorType(app));
        shadowOf(telephony).setSubscriberId("460111234567890");
        assertEquals(OPERATOR.China_Telecom, OperatorUtil.getOperatorType(app));
        shadowOf(telephony).setSubscriberId("310261234567890");
        assertEquals(OPERATOR.UNKNOWN, OperatorUtil.getOperatorType(app));
    }

    @Test
    public void screenStaysOnWhileAnyRequestIsCounted() {
        // Keep-on requests are counted per activity: two adds and one clear leave the flag set,
        // and only the second clear removes it.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ScreenLockHelper.addOrClearFlag(activity, true);
        ScreenLockHelper.addOrClearFlag(activity, true);
        ScreenLockHelper.addOrClearFlag(activity, false);
        assertTrue(keepsScreenOn(activity));
        ScreenLockHelper.addOrClearFlag(activity, false);
        assertFalse(keepsScreenOn(activity));

        // forceClearFlag, keyed by the activity's hash code, leaves the window flag set, yet
        // afterwards a single clear removes a flag that two adds had set.
        ScreenLockHelper.addOrClearFlag(activity, true);
        ScreenLockHelper.addOrClearFlag(activity, true);
        ScreenLockHelper.forceClearFlag(activity.hashCode());
        assertTrue(keepsScreenOn(activity));
        ScreenLockHelper.addOrClearFlag(activity, false);
        assertFalse(keepsScreenOn(activity));
    }

    private static boolean keepsScreenOn(Activity activity) {
        // True when FLAG_KEEP_SCREEN_ON is among the activity window's layout flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void shortcutOfTheOtherBuild() {
        // Deleting before any shortcut exists sends nothing, and creating from the default context
        // sends nothing either but still stores the APK path under IQIYI_APK_DOWNLOAD_PATH.
        Context pps = TestSupport.withPackage(app, ApkInfoUtil.PPS_PACKAGE_NAME);
        File apk = new File("/sdcard/iqiyi.apk");
        ShortCutUtil.deleteDarkShortCutIcon(pps, android.R.string.ok);
        ShortCutUtil.createIQIYIDarkShortCut("http://dl/iqiyi.apk", apk, app, android.R.string.ok, android.R.drawable.ic_menu_add);
        assertTrue(shadowOf((Application) app).getBroadcastIntents().isEmpty());
        assertEquals(apk.getAbsolutePath(), SharedPreferencesFactory.get(app, "IQIYI_APK_DOWNLOAD_PATH", ""));

        // From the PPS context the create sends the launcher's INSTALL_SHORTCUT broadcast named by
        // the given string resource, then the delete sends UNINSTALL_SHORTCUT whose wrapped intent
        // carries the dark-icon action and records delete_iqiyi_darkicon as true.
        ShortCutUtil.createIQIYIDarkShortCut("http://dl/iqiyi.apk", apk, pps, android.R.string.ok, android.R.drawable.ic_menu_add);
        ShortCutUtil.deleteDarkShortCutIcon(pps, android.R.string.ok);
        List<Intent> sent = shadowOf((Application) app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
        assertEquals(app.getString(android.R.string.ok), sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.get(1).getAction());
        assertEquals("com.qiyi.action.darkicon",
                sent.get(1).<Intent>getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT).getAction());
        assertTrue(SharedPreferencesFactory.get(app, "delete_iqiyi_darkicon", false));
    }

    @Test
    public void cardApiAndPluginListUrls() {
        // card_v must read exactly 3.0 or 2.0, so a bare 3 or an empty string is not a card URL;
        // the plugin-list check accepts the fusion 3.0 plugin path but not the card path.
        assertTrue(UriHelper.isCardV3Url("http://h/p?card_v=3.0"));
        assertFalse(UriHelper.isCardV3Url("http://h/p?card_v=3"));
        assertFalse(UriHelper.isCardV3Url(""));
        assertTrue(UriHelper.isCardV3Url(Uri.parse("http://h/p?card_v=3.0")));
        assertTrue(UriHelper.isCardV2Url(Uri.parse("http://h/p?card_v=2.0")));
        assertFalse(UriHelper.isCardV2Url(Uri.parse("http://h/p?card_v=3.0")));
        assertTrue(UriHelper.isGetPluginListUrl("http://h/fusion/3.0/plugin?x=1"));
        assertFalse(UriHelper.isGetPluginListUrl("http://h/fusion/3.0/card"));
    }
}
