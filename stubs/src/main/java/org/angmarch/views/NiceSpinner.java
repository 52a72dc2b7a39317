/*
 * Stand-in for the NiceSpinner library's spinner (org.angmarch.views): a TextView showing the
 * selected item; a tap opens a popup list of the items, and a pick shows it and tells the listener.
 */
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;

public class NiceSpinner extends AppCompatTextView {

    private final ListPopupWindow popup;
    private OnSpinnerItemSelectedListener listener;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Draws no arrow, unlike NiceSpinner, which shows a dropdown arrow beside the text by
        // default.
        setGravity(Gravity.CENTER);
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener((list, view, position, id) -> {
            setText(String.valueOf(list.getItemAtPosition(position)));
            popup.dismiss();
            if (listener != null) {
                listener.onItemSelected(this, view, position, id);
            }
        });
        setOnClickListener(v -> popup.show());
    }

    /** Lists the items in the popup and shows the first one. */
    public <T> void attachDataSource(List<T> items) {
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        setText(String.valueOf(items.get(0)));
    }

    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener listener) {
        this.listener = listener;
    }
}
