/*
 * Stores a downloaded file's URL and path in shared preferences, then sends a launcher broadcast
 * asking for a home-screen shortcut whose target is a custom-action intent bound to a fixed
 * package. The shortcut is skipped when ApkInfoUtil reports a matching current or installed
 * package, or when a system property read through the getprop command is non-empty.
 * deleteDarkShortCutIcon sends the matching uninstall broadcast, gated on the stored path. The
 * shortcut name comes from a caller-supplied resource id, so create and delete must pass the same
 * id for the launcher to match them.
 */
package org.velreren.context.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.SharedPreferencesFactory;

public class ShortCutUtil {
	/**
	 * Both preferences are written before any skip check, so they are saved even when no shortcut
	 * is made; finishedApkPath must not be null.
	 */
	public static void createIQIYIDarkShortCut(String downloadUrl,
			File finishedApkPath, Context context,int string_app_name,int drawable_qiyi_icon) {
		if (context == null) {
			return;
		}
		SharedPreferencesFactory.set(context, "IQIYI_APK_DOWNLOAD_URL",
				downloadUrl);
		SharedPreferencesFactory.set(context, "IQIYI_APK_DOWNLOAD_PATH",
				finishedApkPath.getAbsolutePath());
		DebugLog.log("downloadapppath", "IQIYI_APK_DOWNLOAD_URL");

		// 如果是原包，或者其他，则不创建快捷图标
		if (ApkInfoUtil.isQiyiPackage(context)
				|| ApkInfoUtil.hasQiyiAppInstalled(context))
			return;

		// getSystemProperty returns null on an IO failure, and TextUtils.isEmpty treats null as
		// empty, so creation then goes ahead.
		String miuiVersionName = getSystemProperty("ro.miui.ui.version.name");

		// 如果是米柚的手机，则不创建快捷图标
		if (!TextUtils.isEmpty(miuiVersionName))
			return;

		// The launch intent that deletion rebuilds identically so the launcher can find this
		// shortcut.
		Intent shortcutIntent = new Intent("com.qiyi.action.darkicon");
		shortcutIntent.setPackage("tv.pps.mobile");
		Intent intent = new Intent();
		intent.putExtra("duplicate", false); // 是否允许重复创建
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources()
				.getString(string_app_name));
		intent.putExtra(
				Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(
						context.getApplicationContext(), drawable_qiyi_icon));
		// Only the broadcast is guarded; a failure is logged and otherwise ignored.
		try {
			intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			context.sendBroadcast(intent);
		} catch (Exception ignore) {
			DebugLog.e("shortcut", "INSTALL_SHORTCUT exception");
		}
	}

	public static void deleteDarkShortCutIcon(Context context,
			int string_app_name) {
		String appPath = SharedPreferencesFactory.get(context,
				"IQIYI_APK_DOWNLOAD_PATH", "");

		// An empty path means no create call has stored one, so no uninstall broadcast is sent.
		if (TextUtils.isEmpty(appPath))
			return;

		Intent shortcutIntent = new Intent("com.qiyi.action.darkicon");
		shortcutIntent.setPackage("tv.pps.mobile");
		Intent delShortcut = new Intent();
		delShortcut.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		delShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources()
				.getString(string_app_name));
		delShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		context.sendBroadcast(delShortcut);

		SharedPreferencesFactory.set(context, "delete_iqiyi_darkicon", true);
	}

	/**
	 * Runs getprop as a child process and returns the first output line; readLine gives null when
	 * there is no output, and an IOException also yields null. The finally block closes the reader
	 * again and destroys the process on every path.
	 */
	private static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		Process p = null;
		try {
			p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()),
					1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (p != null) {
				p.destroy();
			}
		}
		return line;
	}
}
