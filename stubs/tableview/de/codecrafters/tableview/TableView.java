/*
 * Stand-in for the SortableTableView library's TableView (not served by any registry here): a
 * vertical list of rows built from its adapters, a header row on a coloured background and one
 * row per String[] of the data adapter, each cell weighted by its column's weight. A tapped row
 * is handed to the data click listeners with its index. Only what this app calls.
 */
package de.codecrafters.tableview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.toolkit.SimpleTableDataAdapter;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;

public class TableView<T> extends LinearLayout {
    private int columnCount;
    private int[] columnWeights = new int[0];
    private int headerBackgroundColor = Color.DKGRAY;
    private String[] headers = new String[0];
    private String[][] data = new String[0][];
    private final List<TableDataClickListener<T>> dataClickListeners = new ArrayList<>();

    public TableView(Context context, AttributeSet attributes) {
        super(context, attributes);
        setOrientation(VERTICAL);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        int[] weights = new int[columnCount];
        for (int i = 0; i < columnCount; i++) {
            weights[i] = i < columnWeights.length ? columnWeights[i] : 1;
        }
        columnWeights = weights;
        render();
    }

    public void setColumnWeight(int column, int weight) {
        columnWeights[column] = weight;
        render();
    }

    public void setHeaderBackgroundColor(int color) {
        headerBackgroundColor = color;
        render();
    }

    public void setHeaderAdapter(SimpleTableHeaderAdapter adapter) {
        headers = adapter.getHeaders();
        render();
    }

    public void setDataAdapter(SimpleTableDataAdapter adapter) {
        data = adapter.getData();
        render();
    }

    public void addDataClickListener(TableDataClickListener<T> listener) {
        dataClickListeners.add(listener);
    }

    private void render() {
        removeAllViews();
        LinearLayout header = row(headers);
        header.setBackgroundColor(headerBackgroundColor);
        for (int column = 0; column < header.getChildCount(); column++) {
            ((TextView) header.getChildAt(column)).setTextColor(Color.WHITE);
        }
        addView(header);
        for (int i = 0; i < data.length; i++) {
            final int rowIndex = i;
            LinearLayout row = row(data[i]);
            row.setOnClickListener(new OnClickListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onClick(View v) {
                    for (TableDataClickListener<T> listener : dataClickListeners) {
                        listener.onDataClicked(rowIndex, (T) data[rowIndex]);
                    }
                }
            });
            addView(row);
        }
    }

    private LinearLayout row(String[] cells) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        for (int column = 0; column < columnCount; column++) {
            TextView cell = new TextView(getContext());
            cell.setPadding(8, 8, 8, 8);
            cell.setText(column < cells.length ? cells[column] : "");
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, columnWeights[column]));
        }
        return row;
    }
}
