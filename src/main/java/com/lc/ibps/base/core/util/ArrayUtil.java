/*
 * Membership test by equals over an object array; a null value matches a null element.
 */
package com.lc.ibps.base.core.util;

import java.util.Arrays;

public class ArrayUtil {
	public static boolean contains(Object[] array, Object value) {
		return Arrays.asList(array).contains(value);
	}
}
