/*
 * Robolectric tests of ModeContext, AreaMode and BackPopupInfo. Area mode and the popup are
 * process-wide instances, so the @After step puts area mode back to mainland simplified Chinese
 * for the next test. The pps context wraps the app with the PPS package name, the one build whose
 * list or poster setting the tests exercise.
 */
package org.velreren.context.mode;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.context.QyContext;
import org.velreren.context.TestSupport;
import org.velreren.context.utils.ApkInfoUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModeContextTest {
    private Context app;
    private Context pps;

    @Before
    public void setUp() {
        app = TestSupport.startApp();
        pps = TestSupport.withPackage(app, ApkInfoUtil.PPS_PACKAGE_NAME);
    }

    @After
    public void restoreMainlandMode() {
        // Restores area off, CN language and simplified script; without this, a Taiwan setting
        // would leak into later tests.
        AreaMode areaMode = ModeContext.obtainAreaMode();
        areaMode.setAreaMode(false);
        areaMode.setSysLang(AreaMode.Lang.CN);
        areaMode.setTraditional(false);
    }

    @Test
    public void areaAndLanguageMode() {
        assertEquals("cn_s", ModeContext.getPingbackMode());
        // Defaults: pingback is cn_s, and the URL gains lang=zh_CN and app_lm=cn after its own
        // parameters.
        assertEquals("http://h/p?a=1&lang=zh_CN&app_lm=cn", ModeContext.appendLocalParams("http://h/p?a=1"));

        AreaMode areaMode = ModeContext.obtainAreaMode();
        areaMode.setAreaMode(true);
        areaMode.setSysLang(AreaMode.Lang.HK);
        // A null language is ignored and HK stays, as lang=zh_HK in the URL below shows.
        areaMode.setSysLang(null);
        areaMode.setTraditional(true);
        areaMode.setTaiwanIP(true);
        areaMode.setMainlandIP(false);

        assertTrue(ModeContext.isTaiwanMode());
        assertTrue(ModeContext.isTraditional());
        assertEquals(AreaMode.Mode.TW, ModeContext.getAreaMode());
        assertEquals("zh_TW", ModeContext.getSysLangString());
        assertEquals("tw", ModeContext.getAreaModeString());
        assertEquals("tw", ModeContext.getAreaModeString4CN());
        assertEquals("tw_t", ModeContext.getPingbackMode());
        // An existing lang parameter is replaced rather than repeated.
        assertEquals("http://h/p?lang=zh_HK&app_lm=tw", ModeContext.appendLocalParams("http://h/p?lang=x"));
    }

    @Test
    public void listOrPosterSettingOfThePpsBuild() {
        // With nothing stored, the PPS build counts as list mode.
        assertTrue(ModeContext.isModeSettingEmpty(pps));
        assertTrue(ModeContext.isListMode(pps));
        ModeContext.setModeToPosterMode(pps);
        assertFalse(ModeContext.isModeSettingEmpty(pps));
        assertFalse(ModeContext.isListMode(pps));
        ModeContext.setModeToListMode(pps);
        assertTrue(ModeContext.isListMode(pps));
        // A stored value of 3 is neither list nor empty, so list mode ends.
        ModeContext.setModeToCache(pps, "3");
        // getModeFromCache reads through QyContext.sAppContext, so that must be the PPS context
        // here.
        QyContext.sAppContext = pps;
        assertEquals("3", ModeContext.getModeFromCache());
        assertFalse(ModeContext.isListMode(pps));
    }

    @Test
    public void onlyThePpsBuildInMainlandModeCanBeListMode() {
        // The default cached mode is grid for the app and list for the PPS build.
        assertEquals(ModeContext.VALUE_SETTING_MODE_GRID, ModeContext.getModeFromCache());
        QyContext.sAppContext = pps;
        assertEquals(ModeContext.VALUE_SETTING_MODE_LIST, ModeContext.getModeFromCache());

        // List mode applies only to the PPS build: the app, a null context, and PPS in area mode
        // all answer false.
        ModeContext.setModeToListMode(app);
        assertFalse(ModeContext.isListMode(app));
        assertFalse(ModeContext.isListMode(null));
        ModeContext.obtainAreaMode().setAreaMode(true);
        assertFalse(ModeContext.isListMode(pps));
    }

    @Test
    public void backPopupShowsAndGoesBackToTheCaller() {
        BackPopupInfo popup = BackPopupInfo.mInstance;
        popup.setInfo("caller://back", "Back to caller");
        // An empty URL is ignored, so the earlier info stays and the popup shows.
        popup.setInfo("", "ignored");
        assertTrue(popup.shouldShow());

        Intent back = new Intent().setData(Uri.parse("caller://back"));
        ResolveInfo caller = new ResolveInfo();
        caller.activityInfo = new ActivityInfo();
        caller.activityInfo.packageName = "caller";
        caller.activityInfo.name = "caller.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(back, caller);
        // Goes back by starting an activity with the stored URL, which only happens when some
        // activity resolves it.
        popup.goBackThirdParty(app);
        assertEquals(Uri.parse("caller://back"), shadowOf((Application) app).getNextStartedActivity().getData());

        // Empty text alone hides the popup, and an unresolvable URL starts nothing.
        popup.setInfo("caller://back", "");
        assertFalse(popup.shouldShow());
        popup.setInfo("nobody://x", "text");
        popup.goBackThirdParty(app);
        assertNull(shadowOf((Application) app).getNextStartedActivity());
        popup.close();
        assertFalse(popup.shouldShow());
    }
}
