/*
 * Builds one vertical block with a label over a drop-down filled from a RefineOptions object.
 * Callers can read back the option picked and the server parameter the filter belongs to. As with
 * any ArrayAdapter, each option is shown by its toString.
 */
package com.lorranix.android.widget;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorranix.android.xml.RefineOptions;

/**
 * One refine filter: its label over a drop-down of its values, the first value selected.
 */
public class SingleSelect extends LinearLayout {

    private final RefineOptions refineOptions;
    private final Spinner spinner;

    public SingleSelect(Context context, RefineOptions refineOptions, int textColor) {
        super(context);
        this.refineOptions = refineOptions;
        setOrientation(VERTICAL);

        TextView label = new TextView(context);
        label.setText(refineOptions.getLabel());
        label.setTextColor(textColor);
        addView(label);

        ArrayAdapter<RefineOptions.Option> adapter = new ArrayAdapter<RefineOptions.Option>(context,
                android.R.layout.simple_spinner_item, refineOptions.getOptions());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner = new Spinner(context);
        spinner.setAdapter(adapter);
        // An empty option list leaves nothing selected, so getSelected then returns null.
        if (adapter.getCount() > 0) {
            spinner.setSelection(0);
        }
        addView(spinner);
    }

    public String getserverParameter() {
        return refineOptions.getServerParameter();
    }

    public RefineOptions.Option getSelected() {
        // The cast holds because the adapter is built only from RefineOptions.Option items.
        return (RefineOptions.Option) spinner.getSelectedItem();
    }
}
