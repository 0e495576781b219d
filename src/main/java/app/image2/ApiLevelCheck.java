/*
 * Compares the version code read from AppPrefs against a minimum constant, reporting unsupported
 * only when it is lower and never on exceptions.
 */
package app.image2;

import android.content.Context;

import common.AppConstants;

public class ApiLevelCheck {

	/**
	 * 版本号不低于最低版本号时返回true，读取出错时也返回true
	 */
	public static boolean isSdkSupported(Context context) {
		boolean supported = true;

		try {
			int verCode = AppPrefs.getVerCode(context);
			if (verCode < AppConstants.minVerCode) {
				supported = false;
			}
		} catch (Exception e) {
		}

		return supported;
	}
}
