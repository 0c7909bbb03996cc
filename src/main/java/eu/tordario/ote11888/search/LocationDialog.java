/*
 * Shows a searchable location picker inside an alert dialog with Search and Cancel buttons. Typing
 * schedules a GeolocationTask through taskRunner with the complete flag off, while the keyboard
 * search action and the Search button go through doSearch with it on. onGeolocationResult fills
 * the list only when the result's name matches the current text. With an empty field the list
 * shows recentLocations, which onResume loads from shared preferences, onLocationSelected updates
 * and onPause writes back. The shown list also survives recreation through the saved-state bundle.
 */
package eu.tordario.ote11888.search;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.adapter.LocationAdapter;
import eu.tordario.ote11888.app.CallerIdSettings;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.LocationGroup;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.net.DelayedExecutor;
import eu.tordario.ote11888.tasks.GeolocationListener;
import eu.tordario.ote11888.tasks.GeolocationTask;
import eu.tordario.ote11888.widget.SearchViewEx;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment.DialogType;
import org.holoeverywhere.preference.SharedPreferences.Editor;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.Toast;
import org.json.JSONArray;
import org.json.JSONException;

import eu.tordario.ote11888.ui.base.BaseDialog;
import javax.inject.Inject;

public class LocationDialog extends BaseDialog implements TextWatcher, GeolocationListener {

	private final static String logTag = ClassNames.getSimpleTag(LocationDialog.class);
	private final static String stateKey = "STATE" + logTag;
	private final static String resultsKey = stateKey + ".QueryResults";
	private final static TimeUnit delayUnit = TimeUnit.MILLISECONDS;

	/**
	 * Newest pick first. It is capped at getMaxRecentEntries in onLocationSelected and shown
	 * unsorted whenever the search field is empty.
	 */
	private final ArrayList<LocationInfo> recentLocations = new ArrayList<LocationInfo>();

	private @Inject AppConfig settings;
	private ListView list;
	private SearchViewEx searchView;
	private int minQueryLength;
	/**
	 * Filled in by DialogShowListener once the dialog is shown. It is null before that, which is
	 * why search checks it before enabling the button.
	 */
	Button positiveButton;
	private boolean skipNextTextChange = false;
	private final DelayedExecutor taskRunner = new DelayedExecutor();
	/**
	 * Sorts results by their LocationAdapter.formatLocation text.
	 */
	private final Comparator<LocationInfo> comparator = new LocationComparator(this);

	public LocationDialog() {
		setDialogType(DialogType.AlertDialog);
		setDialogFlag(false);
	}

	private void setupViews(View rootView, Bundle savedInstanceState) {
		// Search field
		searchView = (SearchViewEx) rootView.findViewById(R.id.searchView);
		searchView.addTextWatcher(this);
		// The keyboard search action goes through doSearch, so it searches with the complete flag
		// set, unlike plain typing.
		searchView.setOnEditorActionListener(new EditorActionListener(this));
		// List view
		list = (ListView) rootView.findViewById(android.R.id.list);
		final LocationAdapter adapter = new LocationAdapter(getActivity(), R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<LocationInfo>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new ItemClickListener(this));
		// Restore results
		if (savedInstanceState != null) {
			ArrayList<LocationInfo> results = savedInstanceState.getParcelableArrayList(resultsKey);
			if (results != null && results.size() > 0) {
				// The next onTextChanged call only clears this flag, so it cannot replace the
				// restored list with a fresh query.
				skipNextTextChange = true;
				populateAdapter(results, null);
			}
		}
	}

	private void search(String query, boolean vectorMode) {
		if (getActivity() == null)
			return;
		GeolocationTask searchTask = new GeolocationTask(this);
		if (query.length() < minQueryLength)
			query = "";
		if (positiveButton != null)
			positiveButton.setEnabled(query.length() > 0);
		taskRunner.schedule(new LocationSearchRunnable(this, searchTask, query, vectorMode), 500, delayUnit);
		// With getMinChars at 0 an empty query still shows progress, because 0 < 0 is false.
		if (query.length() < minQueryLength)
			searchView.hideProgress();
		else
			searchView.showProgress();
	}

	@SuppressWarnings("unchecked")
	private void populateAdapter(List<LocationInfo> result, Comparator<LocationInfo> comparator) {
		LocationAdapter adapter = (LocationAdapter) list.getAdapterSource();
		// Notification is off while clearing, adding and sorting, and the single
		// notifyDataSetChanged call redraws the list once. A null result just clears it.
		adapter.setNotifyOnChange(false);
		adapter.clear();
		if (result != null) {
			for (LocationInfo l : result)
				adapter.add(l);
			if (comparator != null)
				adapter.sort(comparator);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Runs a search with the complete flag set, using the trimmed field text. The keyboard search
	 * action and the Search button handler both call it.
	 */
	final void doSearch() {
		search(searchView.getText().toString().trim(), true);
	}

	public AlertDialog buildDialog(Bundle savedInstanceState) {
		// Read before setupViews attaches the text watcher, so minQueryLength is set before any
		// text change can reach search.
		minQueryLength = settings.getLocationConfig().getMinChars();
		final View dialogView = getLayoutInflater().inflate(R.layout.dialog_location, null);
		setupViews(dialogView, savedInstanceState);
		AlertDialog dialog = new AlertDialog.Builder(getSupportActivity())
				.setTitle(R.string.location_dialog_edit_title)
				.setView(dialogView)
				.setPositiveButton(R.string.location_dialog_edit_btn_search, new PositiveClickListener(this))
				.setNegativeButton(R.string.location_dialog_edit_btn_cancel, new CancelClickListener(this))
				.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Only once the dialog is shown does its positive button exist, so the show listener is
		// where it gets disabled and rewired.
		dialog.setOnShowListener(new DialogShowListener(this));
		return dialog;
	}

	@Override
	public void onGeolocationResult(LocationGroup result) {
		String query = searchView.getText().toString().trim();
		if (query.length() < minQueryLength)
			query = "";
		// Stale results are dropped: with getMinChars 3 and the text "ab", the current text
		// normalizes to "", so only a result named "" is applied.
		if (query.equals(result.getName())) {
			// This checks the raw text. Fully empty text shows the recent picks, while text of
			// only spaces still lists the result's locations.
			if (searchView.getText().toString().length() == 0)
				populateAdapter(recentLocations, null);
			else {
				populateAdapter(result.getLocations(), comparator);
				// A toast appears only when the group reports itself enabled and has no locations.
				// It needs an attached activity as its context.
				if (result.isEnabled() && result.getLocations().size() == 0) {
					FragmentActivity activity = getActivity();
					if (activity != null)
						Toast.makeText(activity, R.string.location_dialog_no_results, Toast.LENGTH_SHORT).show();
				}
			}
			searchView.hideProgress();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onLocationSelected(ListView lv, View v, int pos, long id) {
		LocationInfo location = (LocationInfo) list.getItemAtPosition(pos);
		// Moves the pick to the front, dropping any earlier equal entry, then trims the oldest
		// entries down to getMaxRecentEntries.
		recentLocations.remove(location);
		recentLocations.add(0, location);
		int maxLastLocations = settings.getLocationConfig().getMaxRecentEntries();
		// Example: with a limit of 3 and recent [A, B, C], picking D gives [D, A, B, C], which is
		// trimmed to [D, A, B]. A limit of 0 leaves the list empty.
		while (recentLocations.size() > maxLastLocations)
			recentLocations.remove(recentLocations.size() - 1);
		FragmentActivity activity = getActivity();
		if (activity instanceof LocationPickListener)
			((LocationPickListener) activity).onLocationSelected(list, v, pos, id);
		dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		FragmentActivity activity = getActivity();
		if (activity instanceof LocationPickListener)
			((LocationPickListener) activity).onSelectionCancelled(list);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return buildDialog(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		searchView.hideProgress();
		taskRunner.cancel();
		// Persist recent locations
		Editor editor = getSharedPreferences(CallerIdSettings.SHARED_KEY, 0).edit();
		try {
			JSONArray jsValues = new JSONArray();
			for (LocationInfo l : recentLocations)
				jsValues.put(l.toJson());
			editor.putJSONArray(CallerIdSettings.LOCATION_RECENT_KEY, jsValues);
			editor.commit();
		} catch (JSONException e) {
			Log.e(logTag, "Cannot persist recent locations", e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read recent locations from application preferences 
		JSONArray jsValues = getSharedPreferences(CallerIdSettings.SHARED_KEY, 0).getJSONArray(CallerIdSettings.LOCATION_RECENT_KEY, null);
		recentLocations.clear();
		if (jsValues != null)
			try {
				for (int i = 0; i < jsValues.length(); ++i)
					recentLocations.add(LocationInfo.fromJson(jsValues.getJSONObject(i)));
			} catch (JSONException e) {
				// A failed entry empties the whole list instead of keeping the entries read before
				// the failure.
				recentLocations.clear();
				Log.e(logTag, "Cannot restore recent locations", e);
			}
		// With an empty field the recent picks replace whatever the adapter held, including a list
		// restored from saved state.
		if (searchView.getText().toString().length() == 0)
			populateAdapter(recentLocations, null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LocationAdapter adapter = (LocationAdapter) list.getAdapterSource();
		ArrayList<LocationInfo> listResults = new ArrayList<LocationInfo>();
		// Copies every shown location into a fresh list, so an empty list is saved too. setupViews
		// ignores an empty list on restore.
		for (int i = 0; i < adapter.getCount(); ++i)
			listResults.add(adapter.getItem(i));
		outState.putParcelableArrayList(resultsKey, listResults);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (skipNextTextChange)
			skipNextTextChange = false;
		else
			search(s.toString().trim(), false);
	}
}
