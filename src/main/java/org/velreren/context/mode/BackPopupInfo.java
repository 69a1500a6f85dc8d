/*
 * Keeps one shared record of a popup that offers a way back to another app. setInfo stores an
 * action string and its text, and shouldShow reports whether the flag, action and content are all
 * present. goBackThirdParty opens the action as a uri, and close clears the record.
 */
package org.velreren.context.mode;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.velreren.basecore.utils.StringUtils;

public class BackPopupInfo
{
    public boolean mShouldShow = false;
    public String mContent = "";
    public String mAction = "";

    public static BackPopupInfo mInstance = new BackPopupInfo();

    private BackPopupInfo() { }

    public boolean shouldShow()
    {
        return mShouldShow
                && !StringUtils.isEmpty(mAction)
                && !StringUtils.isEmpty(mContent);
    }

    public void setInfo(String action, String content)
    {
        // An empty action leaves the earlier state untouched. Content may be empty, and in that
        // case shouldShow still returns false.
        if (StringUtils.isEmpty(action)) {
            return;
        }
        mShouldShow = true;
        mAction = action;
        mContent = content;
    }

    public void goBackThirdParty(Context context)
    {
        if (StringUtils.isEmpty(mAction)) {
            return;
        }
        Intent intent = new Intent();
        Uri uri = null;
        try {
            uri = Uri.parse(mAction);
        } catch (Throwable throwable) {
            uri = null;
        }
        if (uri == null) {
            return;
        }
        intent.setData(uri);

        // The activity is started only when some activity resolves the intent, which avoids an
        // exception when nothing handles the uri.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    public void close()
    {
        mShouldShow = false;
        mAction = "";
        mContent = "";
    }

    @Override
    public String toString()
    {
        return "BackPopupInfo = mShouldShow:" + mShouldShow +
                "; mAction:" + mAction +
                "; mContent:" + mContent;
    }
}
