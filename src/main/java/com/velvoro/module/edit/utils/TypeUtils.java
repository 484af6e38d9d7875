package com.velvoro.module.edit.utils;

/**
 * 资源类型处理
 */
public class TypeUtils
{

	/**
	 * 是否为合法的媒体类型(0~3)
	 * @param type 媒体类型
	 * @return true或false
	 */
	public static boolean isValidType(int type) {
		// This is equivalent to 0 <= type <= 3. Any other value, including a negative one, gives
		// false.
		return
			(type == 0) ||
			(type == 1) ||
			(type == 2) ||
			(type == 3)   ;
	}

	/**
	 * 是否为特殊的媒体类型(类型1)
	 * @param type 媒体类型
	 * @return true或false
	 */
	public static boolean isSpecialType(int type) {
		return (type == 1);
	}

}
