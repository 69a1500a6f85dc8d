/*
 * Serves device identifiers and the shared region state to other components through a content
 * provider, and offers a static helper that reads them back. A query under common/ returns a
 * one-row cursor whose single column is named after the last path segment and is filled from
 * QyContext or DeviceUtils. The areamode path returns one row of five columns copied from
 * ModeContext's AreaMode. obtain builds a uri from the caller's package name, queries it through
 * the content resolver and turns the row back into a String or a new AreaMode. Writes are refused:
 * they throw when DebugLog reports debug mode and otherwise do nothing.
 */
package org.velreren.context.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.context.QyContext;
import org.velreren.context.mode.AreaMode;
import org.velreren.context.mode.AreaMode.Lang;
import org.velreren.context.mode.ModeContext;
import org.velreren.context.utils.DeviceUtils;

public class QyContextProvider extends ContentProvider
{
    private static final String TAG = "QyContextProvider";

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * These are the codes the matcher returns to choose the branch in query and obtain.
     */
    private static final int ID_COMMON = 1;
    private static final int ID_AREA_MODE = 2;

    /**
     * Each key is a path appended after the authority, and the common ones also decide which value
     * getCommonCursor returns.
     */
    public static final String QIYI_ID_KEY = "common/qyid";
    public static final String QIYI_IDV2_KEY = "common/qyidv2";
    public static final String AQIYI_ID_KEY = "common/aqyid";
    public static final String IDFV_KEY = "common/idfv";
    public static final String SID_KEY = "common/sid";
    public static final String OPEN_UDID_KEY = "common/openudid";
    public static final String AREA_MODE_KEY = "areamode";

    /**
     * Column order matters: getAreaModeCursor adds values in this order, and cursor2AreaMode reads
     * them back by these names.
     */
    private static final String[] AREA_MODE_COLUMN = new String[] {
            "isTaiwanMode",
            "isTaiwanIp",
            "isMainlandIp",
            "isTraditional",
            "sysLang"
    };

    static
    {
        sUriMatcher.addURI("com.qiyi.video.qycontext", "common/*", ID_COMMON);
        sUriMatcher.addURI("com.qiyi.video.qycontext", "areamode", ID_AREA_MODE);
    }

    public static <T>  T obtain(@NonNull Context context, String key)
    {
        String pkgName = context.getPackageName();
        // The authority is the package name plus .qycontext. If that differs from the authority
        // registered above, neither case matches and null is returned without any query.
        Uri uri = Uri.parse("content://" + pkgName + ".qycontext/" + key);
        T ret = null;
        Cursor cursor = null;
        switch (sUriMatcher.match(uri))
        {
            case ID_COMMON:
            {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                {
                    // The column name is the last segment, e.g. key common/qyid reads column qyid,
                    // which matches the column getCommonCursor creates.
                    String columnName = uri.getLastPathSegment();
                    DebugLog.v(TAG, "columnName=", columnName);
                    if (!TextUtils.isEmpty(columnName))
                    {
                        // For common keys the value is a String, so callers take T as String; the
                        // areamode key yields an AreaMode instead.
                        ret = (T) cursor.getString(cursor.getColumnIndex(columnName));
                        DebugLog.v(TAG, "obtain ret=", ret);
                    }
                }
                break;
            }

            case ID_AREA_MODE:
            {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                ret = (T) cursor2AreaMode(cursor);
                break;
            }

            default:
            {
                break;
            }
        }

        // The cursor is closed here for both branches once the value has been copied out.
        if (cursor != null)
        {
            cursor.close();
        }
        return ret;
    }

    private static AreaMode cursor2AreaMode(Cursor cursor)
    {
        // This is a fresh object, not the shared one, and with no row it keeps AreaMode's
        // defaults.
        AreaMode areaMode = new AreaMode();
        if (cursor != null && cursor.moveToFirst())
        {
            // Flags travel as integers, 1 for true and 0 for false, and any value above zero reads
            // as true. setAreaMode also derives the Mode.
            areaMode.setAreaMode(cursor.getInt(cursor.getColumnIndex(AREA_MODE_COLUMN[0])) > 0);
            areaMode.setTaiwanIP(cursor.getInt(cursor.getColumnIndex(AREA_MODE_COLUMN[1])) > 0);
            areaMode.setMainlandIP(cursor.getInt(cursor.getColumnIndex(AREA_MODE_COLUMN[2])) > 0);
            areaMode.setTraditional(cursor.getInt(cursor.getColumnIndex(AREA_MODE_COLUMN[3])) > 0);
            String lang = cursor.getString(cursor.getColumnIndex(AREA_MODE_COLUMN[4]));
            // The language travels as the enum name, and any text other than TW, HK or MO becomes
            // CN.
            if (lang.equals("TW"))
            {
                areaMode.setSysLang(Lang.TW);
            }
            else if (lang.equals("HK"))
            {
                areaMode.setSysLang(Lang.HK);
            }
            else if (lang.equals("MO"))
            {
                areaMode.setSysLang(Lang.MO);
            }
            else
            {
                areaMode.setSysLang(Lang.CN);
            }
        }
        return areaMode;
    }

    private Cursor getAreaModeCursor()
    {
        AreaMode areaMode = ModeContext.obtainAreaMode();
        MatrixCursor cursor = new MatrixCursor(AREA_MODE_COLUMN);
        MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
        rowBuilder.add(areaMode.isTaiwanMode() ? 1 : 0);
        rowBuilder.add(areaMode.isTaiwanIP() ? 1 : 0);
        rowBuilder.add(areaMode.isMainlandIP() ? 1 : 0);
        rowBuilder.add(areaMode.isTraditional() ? 1 : 0);
        // name() gives the text that cursor2AreaMode matches, e.g. Lang.HK becomes HK.
        rowBuilder.add(areaMode.getSysLang().name());
        return cursor;
    }

    private Cursor getCommonCursor(Context context, Uri uri)
    {
        MatrixCursor cursor;
        String path = uri.getPath();
        // A leading slash is removed so the path compares equal to keys such as common/qyid.
        if (path.length() > 0 && path.charAt(0) == '/')
        {
            path = path.substring(1);
        }
        DebugLog.v(TAG, "uri=", uri, ", path=", path);

        String ret = "";
        String columnName = uri.getLastPathSegment();
        cursor = new MatrixCursor(new String[]{ columnName });
        MatrixCursor.RowBuilder rowBuilder = cursor.newRow();

        if (QIYI_ID_KEY.equals(path))
        {
            ret = QyContext.getQiyiId(context);
            rowBuilder.add(ret);
        }
        else if (QIYI_IDV2_KEY.equals(path))
        {
            ret = DeviceUtils.getQyIdV2(context);
            rowBuilder.add(ret);
        }
        else if (AQIYI_ID_KEY.equals(path))
        {
            ret = DeviceUtils.getOriginIds(context);
            rowBuilder.add(ret);
        }
        else if (IDFV_KEY.equals(path))
        {
            ret = QyContext.getIDFV(context);
            rowBuilder.add(ret);
        }
        else if (SID_KEY.equals(path))
        {
            ret = QyContext.getSid();
            rowBuilder.add(ret);
        }
        else if (OPEN_UDID_KEY.equals(path))
        {
            ret = QyContext.getOpenUDID();
            rowBuilder.add(ret);
        }
        else
        {
            // An unknown common/ path returns null instead of an empty cursor, so obtain returns
            // null for it.
            cursor = null;
        }

        return cursor;
    }

    @Override
    public boolean onCreate()
    {
        // There is nothing to set up, because all data is read on each query.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor cursor = null;
        switch (sUriMatcher.match(uri))
        {
            case ID_COMMON:
            {
                DebugLog.v(TAG, "query get common info, uri=", uri);
                cursor = getCommonCursor(getContext(), uri);
                break;
            }

            case ID_AREA_MODE:
            {
                DebugLog.v(TAG, "query get area mode info, uri=", uri);
                cursor = getAreaModeCursor();
                break;
            }

            default:
            {
                break;
            }
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // Writes are not offered: in debug mode the call throws, and otherwise it is ignored and
        // returns null. delete and update below follow the same rule and return 0.
        if (DebugLog.isDebug())
        {
            throw new UnsupportedOperationException("QyContextProvider not support insert operation");
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        if (DebugLog.isDebug())
        {
            throw new UnsupportedOperationException("QyContextProvider not support delete operation");
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        if (DebugLog.isDebug())
        {
            throw new UnsupportedOperationException("QyContextProvider not support update operation");
        }
        return 0;
    }
}
