/*
 * Stand-in for the NiceSpinner library's item listener (org.angmarch.views): told which item of
 * the spinner was picked.
 */
package org.angmarch.views;

import android.view.View;

public interface OnSpinnerItemSelectedListener {
    void onItemSelected(NiceSpinner parent, View view, int position, long id);
}
