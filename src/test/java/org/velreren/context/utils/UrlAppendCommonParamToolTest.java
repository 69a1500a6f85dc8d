/*
 * Robolectric tests of UrlAppendCommonParamTool, which appends common, network-security and
 * signing parameters to request URLs. The tool keeps static state (a parameter getter, a service
 * filter and mPassCopyright), which the @After step clears so tests stay independent. Expected
 * values come from the package name of the context or of QyContext.sAppContext, from stored
 * settings, from a faked GPS fix and, when set, from the getter. The version argument changes some
 * of the parameters.
 */
package org.velreren.context.utils;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.context.ProtectWrapper;
import org.velreren.context.QyContext;
import org.velreren.context.TestSupport;
import org.velreren.context.utils.UrlAppendCommonParamTool.ICommonParamGetter;
import org.velreren.context.utils.UrlAppendCommonParamTool.PassportCommonBean;
import org.velreren.context.utils.UrlAppendCommonParamTool.PlayerCommonBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UrlAppendCommonParamToolTest {
    private Context app;

    @Before
    public void setUp() {
        app = TestSupport.startApp();
    }

    @After
    public void clearSettings() {
        UrlAppendCommonParamTool.setCommonParamGetter(null);
        UrlAppendCommonParamTool.setGetServiceFilter(null);
        UrlAppendCommonParamTool.mPassCopyright = 0;
    }

    /**
     * Fixed getter values make the output checkable; only the platform type and the third-partner
     * flag vary per test.
     */
    private static ICommonParamGetter getter(final String platformType, final boolean thirdPartner) {
        return new ICommonParamGetter() {
            public PassportCommonBean getPassportInfo() {
                PassportCommonBean passport = new PassportCommonBean();
                passport.uid = "u1";
                return passport;
            }

            public PlayerCommonBean getPlayerInfo() {
                PlayerCommonBean player = new PlayerCommonBean();
                player.isThirdPartner = thirdPartner;
                return player;
            }

            public String getClientVersion(Context context) {
                return "9.9.0";
            }

            public String getCupId() {
                return "cup";
            }

            public String getQdSg(Context context) {
                return "sg1";
            }

            public String getPlatFormType() {
                return platformType;
            }

            public String getSkinId() {
                return "0";
            }
        };
    }

    /**
     * Three-argument form with an explicit version.
     */
    private String common(String url, Context context, int version) {
        return UrlAppendCommonParamTool.appendCommonParams(new StringBuffer(url), context, version).toString();
    }

    @Test
    public void commonParametersOfUrls() {
        // A granted permission and a last known GPS fix feed the gps, wsc_lgt and wsc_ltt
        // parameters.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.25);
        here.setLongitude(121.5);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Uri iface = Uri.parse(UrlAppendCommonParamTool.appendCommonParamsToUrl(app, "http://iface2.videoportal.example/v?x=1", 0));
        assertEquals("1", iface.getQueryParameter("x"));
        assertEquals(DeviceUtils.getOriginIds(app), iface.getQueryParameter("aqyid"));
        assertEquals("0", iface.getQueryParameter("pps"));
        assertEquals("5.6", iface.getQueryParameter("api_v"));
        assertEquals("", iface.getQueryParameter("app_gv"));
        // gps puts longitude before latitude.
        assertEquals("121.5,31.25", iface.getQueryParameter("gps"));
        assertEquals("zh_CN", iface.getQueryParameter("lang"));
        assertEquals("cn", iface.getQueryParameter("app_lm"));

        Uri secure = Uri.parse(UrlAppendCommonParamTool.appendNetworkSecurityParams(app, "http://h/p"));
        assertEquals("121.5", secure.getQueryParameter("wsc_lgt"));
        assertEquals("31.25", secure.getQueryParameter("wsc_ltt"));
        assertEquals("02", secure.getQueryParameter("wsc_tt"));
        assertEquals("14", secure.getQueryParameter("wsc_ost"));
        assertEquals(QyContext.getQiyiId(app), secure.getQueryParameter("wsc_istr"));
        // QyContext gives the same security parameters as the tool.
        assertEquals(UrlAppendCommonParamTool.getNetworkSecurityParams(app), QyContext.getNetworkSecurityParams(app));

        // The two-argument overload leaves an & right after the ?, unlike the versioned call
        // below.
        assertTrue(common("http://h/p", app).startsWith("http://h/p?&app_k=YOUR_APP_KEY&"));
        assertTrue(common("http://h/p", app).contains("&qyid=" + QyContext.getQiyiId(app) + "&"));
        String plain = common("http://h/p", app, 0);
        assertTrue(plain.startsWith("http://h/p?app_k=YOUR_APP_KEY&"));
        // Without a getter: platform_id is 10, app_t is 0, and province_id 2007 comes last when no
        // site is stored; there is no api_v and no passport uid.
        assertTrue(plain.contains("&platform_id=10&") && plain.contains("&app_t=0") && plain.endsWith("&province_id=2007"));
        assertFalse(plain.contains("api_v") || plain.contains("psp_uid=u1"));

        UrlAppendCommonParamTool.setCommonParamGetter(getter("GPhone", false));
        UrlAppendCommonParamTool.setGetServiceFilter(new UrlAppendCommonParamTool.IGetServiceFilter() {
            public String getServiceFilterStr() {
                return "f";
            }

            public String getServiceSortStr() {
                return "s";
            }
        });
        // With a getter even a null context works: app_v and psp_uid come from the getter, and the
        // filter and sort strings close the URL.
        String withGetters = common("http://h/p", null, 0);
        assertTrue(withGetters.contains("&app_v=9.9.0&") && withGetters.contains("&psp_uid=u1&"));
        assertTrue(withGetters.endsWith("&service_filter=f&service_sort=s"));

        Map<String, String> params = new LinkedHashMap<>();
        params.put("b", "x y");
        params.put("", "dropped");
        // Spaces become %20 and an empty key is skipped; an empty URL stays empty.
        assertEquals("http://h/p?a=1&b=x%20y", UrlAppendCommonParamTool.appendUrlQueryParams("http://h/p?a=1", params));
        assertEquals("http://h/p?k=v", UrlAppendCommonParamTool.appendUrlQueryParam("http://h/p", "k", "v"));
        assertEquals("", UrlAppendCommonParamTool.appendUrlQueryParam("", "k", "v"));
    }

    /**
     * Two-argument overload, which fills the buffer in place.
     */
    private String common(String url, Context context) {
        StringBuffer buffer = new StringBuffer(url);
        UrlAppendCommonParamTool.appendCommonParams(buffer, context);
        return buffer.toString();
    }

    @Test
    public void cardV3UrlLeavesOutItsBlock() {
        String card = common("http://h/p?card_v=3.0", app, 0);
        // A card_v=3.0 URL leaves out the unlog_sub, app_t and dev_hw block but keeps province_id,
        // while a fusion/3.0 path still gets dev_hw.
        assertFalse(card.contains("unlog_sub") || card.contains("app_t") || card.contains("dev_hw"));
        assertTrue(card.contains("province_id"));
        assertTrue(common("http://h/fusion/3.0/plugin", app, 0).contains("&dev_hw=" + DevHdHelper.getDevHdInfo(app) + "&"));

        Uri cardIface = Uri.parse(UrlAppendCommonParamTool.appendCommonParamsToUrl(app, "http://h/p?card_v=3.0", 0));
        // appendCommonParamsToUrl drops aqyid for card_v=3.0 but adds api_v 5.6, which the plain
        // h/p URL does not get.
        assertEquals(null, cardIface.getQueryParameter("aqyid"));
        assertEquals("5.6", cardIface.getQueryParameter("api_v"));
        assertEquals(null, Uri.parse(UrlAppendCommonParamTool.appendCommonParamsToUrl(app, "http://h/p", 0)).getQueryParameter("api_v"));
    }

    @Test
    public void provinceIdFromCurrentSiteThenLocalSiteUnlessUrlHasOne() {
        // province_id takes current_local_site before local_site (12 wins over 34 below) and is
        // not added when the URL already has one.
        TestSupport.settings(app).edit().putInt("local_site", 34).commit();
        assertTrue(common("http://h/p", app, 0).endsWith("&province_id=34"));
        TestSupport.settings(app).edit().putInt("current_local_site", 12).commit();
        assertTrue(common("http://h/p", app, 0).endsWith("&province_id=12"));
        String given = common("http://h/p?province_id=5", app, 0);
        assertEquals(given.indexOf("province_id"), given.lastIndexOf("province_id"));
    }

    @Test
    public void platformAndAppTypePerBuild() {
        Context pps = TestSupport.withPackage(app, ApkInfoUtil.PPS_PACKAGE_NAME);
        String ppsUrl = common("http://h/p", pps, 0);
        // The PPS package gives platform_id 5 and app_t 1.
        assertTrue(ppsUrl.contains("&platform_id=5&") && ppsUrl.contains("&app_t=1"));

        // The pad build is detected through QyContext.sAppContext, so the security map has wsc_tt
        // 03 even though app is passed.
        QyContext.sAppContext = TestSupport.withPackage(app, ApkInfoUtil.QIYI_PAD_PACKAGE_NAME);
        String padUrl = common("http://h/p", QyContext.sAppContext, 0);
        assertTrue(padUrl.contains("&platform_id=11&") && padUrl.contains("&app_t=0"));
        assertEquals("03", UrlAppendCommonParamTool.getNetworkSecurityParams(app).get("wsc_tt"));

        QyContext.sAppContext = app;
        // A third-partner getter yields platform_id 10 and app_t 2, even for the PPS context.
        UrlAppendCommonParamTool.setCommonParamGetter(getter("GPhone", true));
        String partnerUrl = common("http://h/p", pps, 0);
        assertTrue(partnerUrl.contains("&platform_id=10&") && partnerUrl.contains("&app_t=2"));
    }

    @Test
    public void secureParamAlreadyInUrlIsKept() {
        UrlAppendCommonParamTool.setCommonParamGetter(getter("GPhone", false));
        // secure_p comes from the getter's platform type unless the URL already carries one.
        assertTrue(common("http://h/p", app, 0).contains("&secure_p=GPhone&"));
        String given = common("http://h/p?secure_p=mine", app, 0);
        assertTrue(given.contains("secure_p=mine") && !given.contains("secure_p=GPhone"));
    }

    @Test
    public void apiVersionPerRequestedVersion() {
        // Version 3 asks for api_v 5.6, 31 for 3.1, and 34 for 3.4.
        assertTrue(common("http://h/p", app, 3).contains("&api_v=5.6&"));
        assertTrue(common("http://h/p", app, 31).contains("&api_v=3.1&"));
        assertTrue(common("http://h/p", app, 34).contains("&api_v=3.4&"));
    }

    @Test
    public void parasSetsCopyrightPassAndSoAcp() {
        // A JSON object with all set stores a positive KEY_QIYI_COM value.
        UrlAppendCommonParamTool.paras(app, "{\"all\":1}");
        assertTrue(TestSupport.settings(app).getLong("KEY_QIYI_COM", 0) > 0);
        // Neither a non-string nor invalid JSON clears the flag, so acp=1 still appears at version
        // 0, though not at 4098; an empty object clears it.
        UrlAppendCommonParamTool.paras(app, 0);
        UrlAppendCommonParamTool.paras(app, "not json");
        assertEquals("1", Uri.parse(UrlAppendCommonParamTool.appendCommonParamsToUrl(app, "http://h/p", 0)).getQueryParameter("acp"));
        assertEquals(null, Uri.parse(UrlAppendCommonParamTool.appendCommonParamsToUrl(app, "http://h/p", 4098)).getQueryParameter("acp"));
        UrlAppendCommonParamTool.paras(app, "{}");
        assertEquals(null, Uri.parse(UrlAppendCommonParamTool.appendCommonParamsToUrl(app, "http://h/p", 0)).getQueryParameter("acp"));
    }

    @Test
    public void signingRequestUrl() {
        // For a URL without a query, the URL gains ?qd_sg=&qd_sc= with an empty qd_sg, while the
        // signed string is /p&qd_sg=, which is the path plus the qd_sg part and leaves out the
        // host.
        String signature = "qd_sg=&qd_sc=" + ProtectWrapper.getQdsc(app, "/p&qd_sg=");
        assertEquals("http://a.com/p?" + signature, UrlAppendCommonParamTool.appendEncryptionParams(app, "http://a.com/p"));

        UrlAppendCommonParamTool.setCommonParamGetter(getter("GPhone", false));
        assertEquals("http://a.com/p?x=1&qd_sg=sg1&qd_sc=" + ProtectWrapper.getQdsc(app, "/p?x=1&qd_sg=sg1"),
                UrlAppendCommonParamTool.appendEncryptionParams(app, "http://a.com/p?x=1"));
        // A trailing ? gives /p?&qd_sg=sg1 as the signed string but no & in the URL itself.
        assertEquals("http://a.com/p?qd_sg=sg1&qd_sc=" + ProtectWrapper.getQdsc(app, "/p?&qd_sg=sg1"),
                UrlAppendCommonParamTool.appendEncryptionParams(app, "http://a.com/p?"));
    }
}
