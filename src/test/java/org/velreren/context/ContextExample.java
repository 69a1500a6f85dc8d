package org.velreren.context;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.context.mode.ModeContext;
import org.velreren.context.provider.QyContextProvider;
import org.velreren.context.utils.ApkInfoUtil;

/**
 * The example of the README: the host's part, then a few calls an app makes.
 * Run it with: mvn -q test -Dtest=ContextExample
 */
@RunWith(RobolectricTestRunner.class)
public class ContextExample {

    @Test
    public void run() {
        // the host's part: the app hands over its Application
        QyContext.sAppContext = RuntimeEnvironment.getApplication();

        System.out.println("qyid:  " + QyContext.getQiyiId());
        System.out.println("sid:   " + QyContext.getSid());
        System.out.println("url:   " + ModeContext.appendLocalParams("http://www.videoportal.example/list?page=1"));

        // another process of the main app asks the provider
        Context mainApp = new ContextWrapper(QyContext.sAppContext) {
            @Override
            public String getPackageName() {
                return ApkInfoUtil.QIYI_PACKAGE_NAME;
            }
        };
        String qyid = QyContextProvider.obtain(mainApp, QyContextProvider.QIYI_ID_KEY);
        System.out.println("provider qyid: " + qyid);
    }
}
