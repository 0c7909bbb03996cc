/*
 * The dialog and its buttons come from DialogPreference, styled by the yesNoPreferenceStyle
 * attribute; only the close handler is changed. Nothing here ever stores false, so once true is
 * saved this dialog cannot turn it back.
 */
package eu.tordario.ote11888.widget;

import android.content.Context;
import android.util.AttributeSet;

import org.holoeverywhere.preference.DialogPreference;
import org.holoeverywhere.preference.R;

/**
 * A preference that asks a yes/no question in a dialog. "Yes" hands {@code Boolean.TRUE} to the
 * change listener and stores it if the listener accepts; "no" changes nothing.
 */
public class YesNoPreference extends DialogPreference {

    public YesNoPreference(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.yesNoPreferenceStyle);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // callChangeListener runs before the write, so a listener that returns false stops true
        // from being saved.
        if (positiveResult && callChangeListener(Boolean.TRUE)) {
            persistBoolean(true);
        }
    }
}
