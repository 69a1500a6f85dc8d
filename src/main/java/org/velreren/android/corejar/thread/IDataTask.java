package org.velreren.android.corejar.thread;

import android.content.Context;

/**
 * A task that fetches data for a caller and answers through an AbsOnAnyTimeCallBack.
 */
public interface IDataTask {

    void resetCallback();

    boolean todo(Context context, String requestKey, AbsOnAnyTimeCallBack callback, Object... params);

    boolean todoWithoutAppendParam(Context context, String requestKey, AbsOnAnyTimeCallBack callback, Object... params);

    abstract class AbsOnAnyTimeCallBack {

        public abstract void onPostExecuteCallBack(Object... objects);

        /**
         * Called with no argument when nothing was sent, else with the HttpException.
         */
        public abstract void onNetWorkException(Object... objects);
    }
}
