/*
 * Stand-in for the SortableTableView library's data adapter (not served by any registry here):
 * holds the rows, one String[] each, that TableView shows under its header.
 */
package de.codecrafters.tableview.toolkit;

import android.content.Context;

public class SimpleTableDataAdapter {
    private final String[][] data;

    public SimpleTableDataAdapter(Context context, String[][] data) {
        this.data = data;
    }

    public String[][] getData() {
        return data;
    }
}
