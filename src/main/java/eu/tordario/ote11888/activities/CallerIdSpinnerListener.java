/*
 * Forwards item selections from a spinner to the caller-id activity's filter handler; clearing the
 * selection does nothing.
 */
package eu.tordario.ote11888.activities;

import android.view.View;

import eu.tordario.ote11888.widget.SpinnerEx;

import org.holoeverywhere.widget.AdapterView;

class CallerIdSpinnerListener implements AdapterView.OnItemSelectedListener {

    final CallerIdActivity activity;

    CallerIdSpinnerListener(CallerIdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // The cast means the listener may only be attached to a SpinnerEx; any other AdapterView
        // would throw ClassCastException here.
        activity.onFilterSelected((SpinnerEx)parent, v, position, id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
