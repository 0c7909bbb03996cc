/*
 * Shows a searchable category picker inside an alert dialog. Each text change normalizes the
 * search text and schedules a YPCategoryTask through taskRunner. The task reports to
 * onCategoryResult, which fills the list only when the result's name matches the current text. A
 * row tap reaches onCategorySelected through CategoryItemClickListener, and both a pick and a
 * cancel are passed to the host activity when it implements CategoryPickListener. The shown list
 * is written to the saved state and read back in setupViews, and skipNextTextChange stops the next
 * text change from querying over it.
 */
package eu.tordario.ote11888.search;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.adapter.CategoryAdapter;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.Category;
import eu.tordario.ote11888.model.CategoryGroup;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.net.DelayedExecutor;
import eu.tordario.ote11888.tasks.YPCategoryListener;
import eu.tordario.ote11888.tasks.YPCategoryTask;
import eu.tordario.ote11888.widget.SearchViewEx;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment.DialogType;
import org.holoeverywhere.widget.ListView;

import eu.tordario.ote11888.ui.base.BaseDialog;
import javax.inject.Inject;

public class CategoryDialog extends BaseDialog implements TextWatcher, YPCategoryListener {

	private final static String logTag = ClassNames.getSimpleTag(CategoryDialog.class);
	private final static String stateKey = "STATE" + logTag;
	/**
	 * Bundle key under which onSaveInstanceState stores the shown categories and setupViews looks
	 * them up.
	 */
	private final static String resultsKey = stateKey + ".QueryResults";
	private final static TimeUnit delayUnit = TimeUnit.MILLISECONDS;

	private @Inject AppConfig settings;
	private ListView list;
	private SearchViewEx searchView;
	private int minQueryLength;
	/**
	 * Set when saved results are restored, and the next onTextChanged call clears it instead of
	 * searching, so the restored list stays in place.
	 */
	private boolean skipNextTextChange = false;
	private final DelayedExecutor taskRunner = new DelayedExecutor();

	public CategoryDialog() {
		setDialogType(DialogType.AlertDialog);
		setDialogFlag(false);
	}

	@SuppressWarnings("unchecked")
	private void setupViews(View rootView, Bundle savedInstanceState) {
		// Search field
		searchView = (SearchViewEx) rootView.findViewById(R.id.searchView);
		searchView.addTextWatcher(this);
		// List view
		list = (ListView) rootView.findViewById(android.R.id.list);
		final CategoryAdapter adapter = new CategoryAdapter(getActivity(), R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<Category>(), false);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new CategoryItemClickListener(this));
		// Restore results
		if (savedInstanceState != null) {
			ArrayList<Category> results = savedInstanceState.getParcelableArrayList(resultsKey);
			// A missing or empty saved list leaves the adapter empty and the flag unset, so typing
			// searches as usual.
			if (results != null && results.size() > 0) {
				skipNextTextChange = true;
				populateAdapter(results, null);
			}
		}
	}

	/**
	 * Schedules the query 500 ms ahead. Text shorter than getMinChars is sent as "",
	 * and progress is shown only for longer queries.
	 */
	private void search(String query) {
		if (getActivity() == null)
			return;
		YPCategoryTask searchTask = new YPCategoryTask(this);
		if (query.length() < minQueryLength)
			query = "";
		taskRunner.schedule(new CategorySearchRunnable(this, searchTask, query), 500, delayUnit);
		// With getMinChars at 0 an empty query still shows progress, because 0 < 0 is false.
		if (query.length() < minQueryLength)
			searchView.hideProgress();
		else
			searchView.showProgress();
	}

	@SuppressWarnings("unchecked")
	private void populateAdapter(List<Category> result, Comparator<Category> comparator) {
		CategoryAdapter adapter = (CategoryAdapter) list.getAdapterSource();
		// Notification is off while clearing, adding and sorting, and the single
		// notifyDataSetChanged call at the end redraws the list once. A null result just clears
		// it.
		adapter.setNotifyOnChange(false);
		adapter.clear();
		if (result != null) {
			for (Category c : result)
				adapter.add(c);
			if (comparator != null)
				adapter.sort(comparator);
		}
		adapter.notifyDataSetChanged();
	}

	public AlertDialog buildDialog(Bundle savedInstanceState) {
		// Read before setupViews attaches the text watcher, so minQueryLength is set before any
		// text change can reach search.
		minQueryLength = settings.getYellowPagesConfig().getMinChars();
		final View dialogView = getLayoutInflater().inflate(R.layout.dialog_category, null);
		setupViews(dialogView, savedInstanceState);
		AlertDialog dialog = new AlertDialog.Builder(getSupportActivity())
				.setTitle(R.string.category_dialog_edit_title)
				.setView(dialogView)
				.setNegativeButton(R.string.category_dialog_edit_btn_cancel, new CategoryCancelListener(this))
				.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return dialog;
	}

	@Override
	public void onCategoryResult(CategoryGroup result) {
		String query = searchView.getText().toString().trim();
		if (query.length() < minQueryLength)
			query = "";
		// Stale results are dropped: with getMinChars 3 and the text "ab", the current text
		// normalizes to "", so only a result named "" is applied.
		if (query.equals(result.getName())) {
			// This checks the raw text. Text of only spaces trims to "" but has a nonzero length,
			// so its results are still listed. Fully empty text clears the list.
			if (searchView.getText().toString().length() == 0)
				populateAdapter(null, Category.COMPARATOR);
			else
				populateAdapter(result.getCategories(), Category.COMPARATOR);
			searchView.hideProgress();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Reports this dialog's own list to the activity rather than the lv argument, then dismisses.
	 */
	public void onCategorySelected(ListView lv, View v, int pos, long id) {
		FragmentActivity activity = getActivity();
		if (activity instanceof CategoryPickListener)
			((CategoryPickListener) activity).onCategorySelected(list, v, pos, id);
		dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		FragmentActivity activity = getActivity();
		if (activity instanceof CategoryPickListener)
			((CategoryPickListener) activity).onCategorySelectionCancelled(list);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return buildDialog(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Progress is hidden and taskRunner is cancelled so that no scheduled query is left
		// waiting while the dialog is paused.
		searchView.hideProgress();
		taskRunner.cancel();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copies every shown category into a fresh list, so an empty list is saved too. setupViews
		// ignores an empty list on restore.
		CategoryAdapter adapter = (CategoryAdapter) list.getAdapterSource();
		ArrayList<Category> listResults = new ArrayList<Category>();
		for (int i = 0; i < adapter.getCount(); ++i)
			listResults.add(adapter.getItem(i));
		outState.putParcelableArrayList(resultsKey, listResults);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (skipNextTextChange)
			skipNextTextChange = false;
		else
			search(s.toString().trim());
	}
}
