/*
 * One table row, mapping column names to values; a column never set reads as null.
 */
package com.ui.table;

import java.util.HashMap;
import java.util.Map;

public class DataRow {
	private final Map<String, Object> values = new HashMap<String, Object>();

	public Object getValue(String column) {
		return values.get(column);
	}

	public void setValue(String column, Object value) {
		values.put(column, value);
	}
}
