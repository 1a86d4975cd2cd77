/*
 * Stand-in for the maker's library com.tordafen.commons (not available): checked list casts.
 */
package com.tordafen.commons.utils;

import java.util.ArrayList;
import java.util.List;

public final class CastUtils {

	private CastUtils() {
	}

	/**
	 * Casts each element of the list; throws a ClassCastException on one of another type.
	 */
	public static <T> List<T> dynamicCastToList(List<?> list, Class<T> type) {
		List<T> result = new ArrayList<T>(list.size());
		for (Object element : list) {
			result.add(type.cast(element));
		}
		return result;
	}
}
