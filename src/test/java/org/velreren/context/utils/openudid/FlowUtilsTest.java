/*
 * Exercises FlowUtils, which decides from the stored operator id and the static order fields on
 * QyContext whether data-plan items show, whether a plan is usable for playback, and which order
 * page URL to build. The test writes those static fields directly, so clearPlans restores them
 * after each test to keep values from carrying into other tests.
 */
package org.velreren.context.utils.openudid;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.context.QyContext;
import org.velreren.context.TestSupport;
import org.velreren.context.utils.OperatorUtil.OPERATOR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FlowUtilsTest {

    @After
    public void clearPlans() {
        QyContext.CMCC_ORDER_ENTER = "-1";
        QyContext.CMCC_FLOW_STATUS = -1;
        QyContext.CMCC_FLOW_USER_ID = "";
        QyContext.WO_UNICOM_ORDER_ENTRY = "-1";
        QyContext.WO_UNICOM_SHENG_ORDER_STATUS = -1;
    }

    /**
     * Stores the operator id with commit, which writes synchronously, so the next FlowUtils call
     * already sees it.
     */
    private static void operator(Context app, int id) {
        TestSupport.settings(app).edit().putInt("operator_id", id).commit();
    }

    @Test
    public void mobileDataPlanChecksAndOrderPage() {
        // With no application context the item is shown by default and no plan counts as
        // available.
        QyContext.sAppContext = null;
        assertTrue(FlowUtils.isShowMobileFlowItem());
        assertFalse(FlowUtils.isMobileFlowAvailable());

        Context app = TestSupport.startApp();
        // For operator id 2, order entry and status both 1 are not enough; the plan becomes
        // available, shown and usable by the player only once a user id is set, which the order
        // URL then carries as cmccPackage.
        operator(app, 2);
        assertFalse(FlowUtils.isShowMobileFlowItem());
        assertFalse(FlowUtils.isFlowAvailablePlayer());
        QyContext.CMCC_ORDER_ENTER = "1";
        QyContext.CMCC_FLOW_STATUS = 1;
        assertFalse(FlowUtils.isMobileFlowAvailable());
        QyContext.CMCC_FLOW_USER_ID = "u1";
        assertTrue(FlowUtils.isShowMobileFlowItem());
        assertTrue(FlowUtils.isMobileFlowAvailable());
        assertTrue(FlowUtils.isFlowAvailablePlayer());
        assertEquals(OPERATOR.China_Mobile, FlowUtils.getCurrentOperatorFlowAvailable());
        assertFalse(FlowUtils.isCUCCShengCard());
        assertEquals("http://www.videoportal.example/common/flow_select.html?&cmccPackage=u1",
                FlowUtils.buildFlowOrderPageUrl());

        // Switching to operator id 1 makes the earlier plan unusable; a provincial status of 0
        // marks the provincial card, status 1 with entry 1 makes the plan available, and the URL
        // adds cuccPackage=null before the user id still held in the static field.
        operator(app, 1);
        assertFalse(FlowUtils.isFlowAvailablePlayer());
        assertEquals(OPERATOR.UNKNOWN, FlowUtils.getCurrentOperatorFlowAvailable());
        QyContext.WO_UNICOM_SHENG_ORDER_STATUS = 0;
        assertTrue(FlowUtils.isCUCCShengCard());
        assertFalse(FlowUtils.isMobileFlowAvailable());
        QyContext.WO_UNICOM_SHENG_ORDER_STATUS = 1;
        QyContext.WO_UNICOM_ORDER_ENTRY = "1";
        assertTrue(FlowUtils.isMobileFlowAvailable());
        assertTrue(FlowUtils.isFlowAvailablePlayer());
        assertEquals("http://www.videoportal.example/common/flow_select.html?&cuccPackage=null&cmccPackage=u1",
                FlowUtils.buildFlowOrderPageUrl());
    }
}
