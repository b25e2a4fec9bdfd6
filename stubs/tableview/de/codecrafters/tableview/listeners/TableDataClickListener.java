/*
 * Stand-in for the SortableTableView library's data click listener (not served by any registry
 * here). Only what this app calls.
 */
package de.codecrafters.tableview.listeners;

public interface TableDataClickListener<T> {
    void onDataClicked(int rowIndex, T clickedData);
}
