/*
 * Overrides both setSelection forms to check, before selecting, whether the position is already
 * the current one. The normal listener hears nothing when the selection does not change, so
 * fireUnchanged calls the saved listener itself. The listener must be set through
 * setOnItemSelectedEvenIfUnchangedListener, which installs it in both places so real changes still
 * take the normal route.
 */
package eu.tordario.ote11888.widget;

import android.content.Context;
import android.util.AttributeSet;

import org.holoeverywhere.widget.Spinner;

/**
 * A spinner whose listener also hears a selection of the row that is already selected, whether
 * picked again by the user or set again by code.
 */
public class SpinnerEx extends Spinner {
    private OnItemSelectedListener evenIfUnchangedListener;

    public SpinnerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedEvenIfUnchangedListener(OnItemSelectedListener listener) {
        evenIfUnchangedListener = listener;
        setOnItemSelectedListener(listener);
    }

    @Override
    public void setSelection(int position) {
        // Compared before super changes the selection, since afterwards the two would always
        // match.
        boolean unchanged = position == getSelectedItemPosition();
        super.setSelection(position);
        if (unchanged) {
            fireUnchanged(position);
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean unchanged = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (unchanged) {
            fireUnchanged(position);
        }
    }

    private void fireUnchanged(int position) {
        // A negative position, such as no selection, is never reported.
        if (evenIfUnchangedListener != null && position >= 0) {
            evenIfUnchangedListener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
        }
    }
}
