/*
 * Loads a UTF-8 tab-separated table into rows keyed by its header names, and filters rows by exact
 * text into new tables that share the same row objects.
 */
package com.ui.table;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DataTable {
	private final List<DataRow> rows = new ArrayList<DataRow>();

	// Reads a tab-separated table whose first line names the columns.
	public static DataTable Load(InputStream in) throws IOException {
		DataTable dt = new DataTable();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		// A stream with no lines makes readLine return null, so this split throws a
		// NullPointerException.
		String[] columns = reader.readLine().split("\t");
		for (String line; (line = reader.readLine()) != null; ) {
			if (line.trim().isEmpty()) {
				continue;
			}
			String[] cells = line.split("\t");
			DataRow row = new DataRow();
			// Stops at the shorter of the header and the line: with three columns and the line
			// "a\tb", only the first two are set, and extra cells are dropped.
			for (int i = 0; i < columns.length && i < cells.length; i++) {
				row.setValue(columns[i], cells[i]);
			}
			dt.rows.add(row);
		}
		return dt;
	}

	// A new table of the rows whose column holds value.
	public DataTable Select(String column, String value) {
		DataTable dt = new DataTable();
		for (DataRow row : rows) {
			Object v = row.getValue(column);
			// A row without the column never matches; any other value is compared through its
			// toString.
			if (v != null && v.toString().equals(value)) {
				dt.rows.add(row);
			}
		}
		return dt;
	}

	public List<DataRow> GetRows() {
		return rows;
	}

	public DataRow GetRow(int index) {
		return rows.get(index);
	}
}
