package com.velvoro.module.edit.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * Looks up resources by name. Any failure is swallowed and the method returns 0 or null.
 */
public class ResourceUtils {

	/**
	 * 获取整数，出错返回0
	 * @param res 资源
	 * @param key 资源name
	 * @param type 包名
	 * @return 整数值
	 */
	public static int getIntegerResource(Resources res, String key, String type) {
		int retval = 0;
		if (res != null) {
			try {
				// The third argument of getIdentifier is the package name. A name that is not
				// found gives id 0, and getInteger then throws, so 0 is returned.
				retval = res.getInteger(res.getIdentifier(key, "integer", type));
			} catch (Throwable th) {}
		}
		return retval;
	}

	/**
	 * 获取字符串，出错返回null
	 * @param res 资源
	 * @param key 资源名字
	 * @param type 包名
	 * @return 字符串
	 */
	public static String getStringResource(Resources res, String key, String type) {
		String retval = null;
		if (res != null) {
			try {
				// A missing name ends in the caught exception, so null is returned.
				retval = res.getString(res.getIdentifier(key, "string", type));
			} catch (Throwable th) {}
		}
		return retval;
	}

	/**
	 * 获取字符串数组，出错返回null
	 * @param res 资源
	 * @param key 资源名字
	 * @param type 包名
	 * @return 字符串数组
	 */
	public static String[] getStringArrayResource(Resources res, String key, String type) {
		String[] retval = null;
		if (res != null) {
			try {
				retval = res.getStringArray(res.getIdentifier(key, "array", type));
			} catch (Throwable th) {}
		}
		return retval;
	}

	/**
	 * 获取尺寸值，出错返回0
	 * @param res 资源
	 * @param key 资源名字
	 * @param type 包名
	 * @return
	 */
	public static float getDimensionResource(Resources res, String key, String type) {
		float retval = 0;
		if (res != null) {
			try {
				retval = res.getDimension(res.getIdentifier(key, "dimen", type));
			} catch (Throwable th) {}
		}
		return retval;
	}

	/**
	 * 获取资源id，出错返回0
	 * @param res 资源
	 * @param resourceId 资源名字
	 * @param resourceType 资源类型
	 * @param packageName 包名
	 * @return
	 */
	public static int getResourceId(Resources res, String resourceId, String resourceType, String packageName) {
		int retval = 0;
		if (res != null) {
			try {
				// getIdentifier itself returns 0 when no resource matches.
				retval = res.getIdentifier(resourceId, resourceType, packageName);
			} catch (Throwable th) {}
		}
		return retval;
	}

	/**
	 * 未实现，始终返回null
	 * @param packageName
	 * @return
	 * @throws Exception
	 */
	public static AssetManager getAssetManager(String packageName) throws Exception {
		return null;
	}
	
	/**
	 * 未实现，始终返回null
	 * @param packageName
	 * @return
	 */
	public static ApplicationInfo getApplicationInfo(String packageName) {
		return null;
	}

	/**
	 * 未实现，始终返回null
	 * @param packageName
	 * @return
	 * @throws Exception
	 */
	public static Resources getResourcesForPackage(Context context, String packageName) throws Exception {
		return null;
	}

}
