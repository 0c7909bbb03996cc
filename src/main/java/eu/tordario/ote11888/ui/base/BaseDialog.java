/*
 * Holds one setting, the cancel-on-outside-touch flag, which may be set at any point before the
 * dialog starts. onStart applies the flag to the dialog, because the dialog exists only by then.
 * Members are injected in onCreate.
 */
package eu.tordario.ote11888.ui.base;

import android.app.Dialog;
import android.os.Bundle;

import org.holoeverywhere.app.DialogFragment;

import roboguice.RoboGuice;

/**
 * A HoloEverywhere dialog fragment whose members RoboGuice injects on create, before the dialog is
 * built.
 */
public abstract class BaseDialog extends DialogFragment {
    private boolean cancelOnTouchOutside = true;

    /**
     * Whether a touch outside the dialog cancels it.
     */
    public void setDialogFlag(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is shown without a dialog, and then the flag has no
        // effect.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        }
    }
}
