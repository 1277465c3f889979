/*
 * Reports which app build is running by comparing fixed package names with
 * BaseApplication.packageName, and combines those answers into feature switches. Every call
 * compares again, so each answer follows the value that static field holds at call time.
 */
package au.com.alrirex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import au.com.alrirex.BaseApplication;

public class AppFlavor {
	private static boolean matchesPackage(String packageName) {
		// Callers pass a literal as the receiver of equals, so a null BaseApplication.packageName
		// gives false instead of throwing.
		if(packageName.equals(BaseApplication.packageName)) return true;
		return false;
	}

	public static boolean isAlriRexBiz() {
		return matchesPackage("net.alrirex.tapbiz");

	}

	public static boolean isTapGroom() {
		return matchesPackage("net.tapgroom");
	}

	public static boolean isTapNail() {
		return matchesPackage("net.tapnail");
	}

	static boolean isPackageInstalled(Context context, String packageName) {
		// Scans every installed application with no extra flags, so the cost grows with the number
		// of apps on the device.
		for(ApplicationInfo info: context.getPackageManager().getInstalledApplications(0)) {
			if(info.packageName.equals(packageName)) return true;
		}
		return false;
	}

	public static boolean isTapPosAny() {
		return isTapPos() || isTapPosTrial();
	}


	public static boolean isTapPos() {
		return matchesPackage("net.tappos");
	}
	public static boolean isTapPosTrial() {
		return matchesPackage("net.tappos.trial");
	}

	public static boolean isAlriRex() {
		return matchesPackage("au.com.alrirex");
	}

	/**
	 * The point-of-sale flavors keep only the first three demo service menus.
	 */
	public static boolean isLimitedServiceMenu() {
		// Both the full and the trial point-of-sale packages count here.
		return isTapPosAny();
	}

	/**
	 * The licence screen promotes the business edition in every other flavor.
	 */
	public static boolean isBizPromotionEnabled() {
		return !isAlriRexBiz();
	}
}
