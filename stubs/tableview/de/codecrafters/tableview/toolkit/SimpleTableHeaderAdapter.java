/*
 * Stand-in for the SortableTableView library's header adapter (not served by any registry here):
 * holds the column titles that TableView shows in its header row.
 */
package de.codecrafters.tableview.toolkit;

import android.content.Context;

public class SimpleTableHeaderAdapter {
    private final String[] headers;

    public SimpleTableHeaderAdapter(Context context, String... headers) {
        this.headers = headers;
    }

    public String[] getHeaders() {
        return headers;
    }
}
