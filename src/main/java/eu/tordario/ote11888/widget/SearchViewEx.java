/*
 * The constructor inflates the widget layout into this horizontal row and keeps its text field and
 * progress view. It also copies the XML hint onto the field. The other methods forward to those
 * two views: text access and watchers go to the field, while showProgress and hideProgress toggle
 * the indicator. addQueryWatcher differs from addTextWatcher by calling the watcher once at once,
 * so a listener added after text was typed still sees that text.
 */
package eu.tordario.ote11888.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import eu.tordario.ote11888.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.LinearLayout;

/**
 * A search box: a one-line text field whose keyboard action is "search" (its hint is the box's
 * {@code android:hint}), with a small busy indicator beside it that is shown while a query runs.
 */
public class SearchViewEx extends LinearLayout {
    private final EditText text;
    private final View progress;

    public SearchViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.inflate(context, R.layout.widget_search_view_ex, this, true);
        text = (EditText) findViewById(R.id.search_view_ex_text);
        progress = findViewById(R.id.search_view_ex_progress);
        // Only android:hint is requested, so index 0 holds it; recycle returns the TypedArray for
        // reuse.
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.hint });
        text.setHint(a.getText(0));
        a.recycle();
    }

    public Editable getText() {
        return text.getText();
    }

    public void showProgress() {
        progress.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
    }

    public void addTextWatcher(TextWatcher watcher) {
        text.addTextChangedListener(watcher);
    }

    /**
     * Like {@link #addTextWatcher(TextWatcher)}, and hands the watcher the current text once.
     */
    public void addQueryWatcher(TextWatcher watcher) {
        addTextWatcher(watcher);
        // Reports the whole current text as new: start 0, nothing replaced and a count equal to
        // its length, e.g. "cafe" gives (text, 0, 0, 4). Only onTextChanged is called, not the
        // before or after callbacks.
        watcher.onTextChanged(text.getText(), 0, 0, text.length());
    }

    public void removeQueryWatcher(TextWatcher watcher) {
        text.removeTextChangedListener(watcher);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        text.setOnEditorActionListener(listener);
    }
}
