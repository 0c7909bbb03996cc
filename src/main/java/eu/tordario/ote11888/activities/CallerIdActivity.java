/*
 * Shows the call log filtered to everything, identified or unidentified numbers, and lets the user
 * look up names for the unidentified ones. Filter changes, refresh and resume each start a
 * CallerIdTask, and its FilteredCallLog comes back through onCallerIdResult, which refills the
 * CallLogAdapter. The caller-id menu action starts a BatchCallerIdTask over the rows with no
 * entry, and onBatchResult then reloads the list. The flags queryPending, batchQueryPending and
 * resultsLoaded are saved with the loaded rows, so a recreated screen shows its old rows and does
 * not start a second query while one is running. showLoading and showResults switch between the
 * progress, list and empty views and enable or disable the two menu items.
 */
package eu.tordario.ote11888.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.adapter.CallLogAdapter;
import eu.tordario.ote11888.adapter.CallLogFilterAdapter;
import eu.tordario.ote11888.ui.base.BaseListActivity;
import eu.tordario.ote11888.tasks.BatchCallerIdListener;
import eu.tordario.ote11888.tasks.BatchCallerIdTask;
import eu.tordario.ote11888.tasks.CallerIdListener;
import eu.tordario.ote11888.tasks.CallerIdTask;
import eu.tordario.ote11888.model.CallLogEntry;
import eu.tordario.ote11888.model.CallLogFilter;
import eu.tordario.ote11888.model.CallLogSnapshot;
import eu.tordario.ote11888.model.EntryBase;
import eu.tordario.ote11888.model.FilteredCallLog;
import eu.tordario.ote11888.services.CallLogService;
import eu.tordario.ote11888.services.CallerIdService;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.widget.SpinnerEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.Toast;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Implements both task listener interfaces so that the tasks it starts with `this` can report back
 * here.
 */
@ContentView(R.layout.activity_caller_id)
public class CallerIdActivity extends BaseListActivity 
   implements BatchCallerIdListener, CallerIdListener {
	
	private static final String logTag = ClassNames.getSimpleTag(CallerIdActivity.class);
			
	/**
	 * Saved-state keys carry this prefix and intent extras carry the INTENT prefix, and both
	 * prefixes include the class tag.
	 */
	private static final String stateKeyPrefix = "STATE" + logTag;	
	private static final String intentKeyPrefix = "INTENT" + logTag;

	private static final String queryPendingKey = stateKeyPrefix + ".QueryPending";
	private static final String queryResultsKey = stateKeyPrefix + ".QueryResults";
	private static final String activeFilterIndexKey = stateKeyPrefix + ".ActiveFilterIndex";
	private static final String refreshEnabledKey =  stateKeyPrefix + ".RefreshEnabled";
	private static final String callerIdEnabledKey =  stateKeyPrefix + ".CallerIdEnabled";
	private static final String batchQueryPendingKey = stateKeyPrefix + ".BatchQueryPending";
	
	/**
	 * A boolean extra that is read only on a fresh start; when it is true, onCreate clears the
	 * caller-id service's pending calls.
	 */
	public static final String clearNotificationsExtra = intentKeyPrefix + ".ClearNotifications";	
	
	@javax.inject.Inject private CallLogService callLogService;
	@javax.inject.Inject private CallerIdService callerIdService;
	@InjectView(R.id.progress) private View progressView;
	@InjectView(android.R.id.empty) private View emptyView;
	@InjectView(R.id.spinner) private SpinnerEx filterSpinner;
	/**
	 * The menu items stay null until onCreateOptionsMenu runs, so their enabled state is kept in
	 * these booleans, applied at once when an item exists and again when the menu is built.
	 */
	private MenuItem refreshMenuItem;
	private boolean refreshEnabled;
	private MenuItem callerIdMenuItem;
	private boolean callerIdEnabled;
	/**
	 * The spinner position of the last query started. Position 1 is IDENTIFIED in the adapter
	 * order set up in onCreate (EVERYTHING, IDENTIFIED, NON_IDENTIFIED), so a fresh screen opens
	 * on identified calls when onResume selects it.
	 */
	private int filterIndex = 1;
	/**
	 * queryPending and batchQueryPending mark a running task; resultsLoaded means the adapter
	 * holds rows from a finished query or from saved state. onResume starts a query only when all
	 * three are false.
	 */
	private boolean queryPending = false;
	private boolean resultsLoaded = false;
	private boolean batchQueryPending = false;
	
	/**
	 * Runs after rows arrive: it shows the list if it has rows and the empty view if not, hides
	 * the progress view and re-enables refresh. The caller-id item is set by the caller.
	 */
	private void showResults() {
		if (getListAdapter().getCount() > 0) {
			getListView().setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			getListView().setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}		
		progressView.setVisibility(View.GONE);
		refreshEnabled = true;
		if (refreshMenuItem != null) {
			refreshMenuItem.setEnabled(refreshEnabled);
		}		
	}	
		
	/**
	 * Starts a query only when position differs from filterIndex, so a call with the position
	 * already in use starts nothing.
	 */
	void onFilterSelected(SpinnerEx parent, View view, int position, long id) {
		if (position != filterIndex) {
			@SuppressWarnings("unchecked")
			CallLogFilterAdapter adapter = (CallLogFilterAdapter)parent.getAdapter();
			CallLogFilter selectedFilter = adapter.getItem(position);
			// The result of this task is later matched against the spinner's selected filter, not
			// against filterIndex.
			new CallerIdTask(this).execute(new FilteredCallLog(selectedFilter));
			queryPending = true;
			filterIndex = position;
			showLoading();
		}		
	}
	
	/**
	 * Queries the spinner's current filter and can clear the call-log service cache first so the
	 * log is read again. Refresh and onBatchResult use this after the data may have changed.
	 */
	@SuppressWarnings("unchecked")
	private void runQuery(boolean clearCache) {
		if (clearCache) {
			callLogService.clearCache();
		}
		CallLogFilter filter = (CallLogFilter)filterSpinner.getSelectedItem();
		new CallerIdTask(this).execute(new FilteredCallLog(filter));
		queryPending = true;
		filterIndex = filterSpinner.getSelectedItemPosition();
		showLoading();
	}
	
	/**
	 * Disables both menu actions while a task runs and leaves only the progress view visible. The
	 * caller-id item stays disabled until onCallerIdResult finds unidentified rows.
	 */
	private void showLoading()
	{
		refreshEnabled = false;
		if (refreshMenuItem != null) {
			refreshMenuItem.setEnabled(refreshEnabled);
		}
		callerIdEnabled = false;
		if (callerIdMenuItem != null) {
			callerIdMenuItem.setEnabled(callerIdEnabled);
		}
		getListView().setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Gathers the shown rows that have no entry and starts one batch lookup over all of them. If
	 * there are no such rows, no task starts and the screen is left unchanged.
	 */
	private void startBatchQuery()
	{
		final List<CallLogEntry> selectedItems = new ArrayList<CallLogEntry>();
		@SuppressWarnings("unchecked")
		CallLogAdapter adapter = (CallLogAdapter)getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			CallLogEntry item = adapter.getItem(i);
			if (item.getEntry() == null) {
				selectedItems.add(item);	
			}				
		}
		if (selectedItems.size() > 0) {
			new BatchCallerIdTask(this).execute(new CallLogSnapshot(selectedItems));
			batchQueryPending = true;
			showLoading();
		}			
	}

	/**
	 * Counts the returned entries that now have an entry and clears batchQueryPending. With zero
	 * matches it reruns the current query from the cache; otherwise it shows the count and reloads
	 * with the cache cleared.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onBatchResult(CallLogSnapshot results) {
		int matches = 0;
		for (CallLogEntry entry : results.getFilteredEntries()) {
			if (entry.getEntry() != null) {
				matches++;	
			}				
		}	
		batchQueryPending = false;
		if (matches == 0) {
			Toast.makeText(this, R.string.caller_id_batch_query_no_results, Toast.LENGTH_SHORT).show();
			runQuery(false);
		} else {
			String message;
			// One match uses its own string; more than one uses the plural string formatted with
			// the count, for example 3.
			if (matches == 1) {
				message = getString(R.string.caller_id_batch_query_one_result);
			} else {
				message = getString(R.string.caller_id_batch_query_many_results, matches);
			}
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			CallLogFilter filter = (CallLogFilter)filterSpinner.getSelectedItem();
			// Under the unidentified filter, the cache is cleared and the spinner is moved to
			// position 1, IDENTIFIED, instead of rerunning the same filter. Any other filter is
			// queried again with a cleared cache.
			if (filter == CallLogFilter.NON_IDENTIFIED) {
				callLogService.clearCache();
				filterSpinner.setSelection(1);
			} else {
				runQuery(true);
			}
		}			
	}	
	
	@Override
	@SuppressWarnings("unchecked")
	public void onCallerIdResult(FilteredCallLog results) {
		
		// A result whose filter is no longer the spinner's selection is dropped, so an older task
		// that finishes late does not overwrite the list. In that case queryPending stays set.
		if (!results.getFilter().equals(filterSpinner.getSelectedItem())) {
			Log.d(logTag, "Ignoring expired query");
			return;
		}
		
		List<CallLogEntry> entries = results.getEntries();
		CallLogAdapter adapter = (CallLogAdapter)getListAdapter();
		// Change notification is off while the adapter is cleared and refilled, so the list
		// redraws once at notifyDataSetChanged and not after every add.
		adapter.setNotifyOnChange(false);
		adapter.clear();										
		boolean hasUnidentifiedCalls = false;
		for (CallLogEntry entry : entries) {
			// The flag stays true once any row without an entry is seen; it decides whether the
			// batch caller-id action is enabled.
			if (hasUnidentifiedCalls || entry.getEntry() == null) {
				hasUnidentifiedCalls = true;	
			}
			adapter.add(entry);	
		}
		adapter.notifyDataSetChanged();
		queryPending = false;
		resultsLoaded = true;
		callerIdEnabled = hasUnidentifiedCalls;
		if (callerIdMenuItem != null) {
			callerIdMenuItem.setEnabled(callerIdEnabled);
		}
		showResults();						
	}
	
	/**
	 * On a fresh start it clears the call-log cache and, if asked, the pending calls. On
	 * recreation it restores the filter, the pending flags, the menu states and any saved rows.
	 */
	@Override
	@SuppressWarnings({ "unchecked" })
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		if (savedInstanceState == null) {
			if (getIntent().getBooleanExtra(clearNotificationsExtra, false)) {
				callerIdService.clearPendingCalls();
			}					
		} 
				
		CallLogFilterAdapter filterAdapter = new CallLogFilterAdapter(this, R.layout.spinner_item_call_log_filter, 
				R.layout.spinner_dropdown_item_call_log_filter, android.R.id.text1,         		                   
         		Arrays.asList(CallLogFilter.EVERYTHING, CallLogFilter.IDENTIFIED, CallLogFilter.NON_IDENTIFIED));
		filterSpinner.setAdapter(filterAdapter);	
		filterSpinner.setOnItemSelectedEvenIfUnchangedListener(new CallerIdSpinnerListener(this));		
		
		List<CallLogEntry> results = new ArrayList<CallLogEntry>();
		
		// Non-null saved results mean a query had finished, so those rows are shown as loaded.
		// Otherwise the adapter starts empty.
		if (savedInstanceState != null) {
			filterIndex = savedInstanceState.getInt(activeFilterIndexKey);
			queryPending = savedInstanceState.getBoolean(queryPendingKey);
			batchQueryPending = savedInstanceState.getBoolean(batchQueryPendingKey);
			ArrayList<CallLogEntry> savedResults = savedInstanceState.getParcelableArrayList(queryResultsKey);
			if (savedResults != null) {
				resultsLoaded = true;
				results = savedResults;
			}	
			refreshEnabled = savedInstanceState.getBoolean(refreshEnabledKey);
			callerIdEnabled = savedInstanceState.getBoolean(callerIdEnabledKey);
		} else {
			callLogService.clearCache();
		} 			
		
		setListAdapter(new CallLogAdapter(this, R.layout.list_item_call_log, results));
		
		// With no rows yet only the progress view is shown; the query itself is started by
		// onResume unless one is already pending.
		if (!resultsLoaded) {
			showLoading();
		}
	}
	
	/**
	 * Applies the enabled states recorded earlier, because loading may have finished before the
	 * menu existed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    getSupportMenuInflater().inflate(R.menu.caller_id, menu);
	    
	    refreshMenuItem = menu.findItem(R.id.action_refresh);
	    refreshMenuItem.setEnabled(refreshEnabled);
	    
	    callerIdMenuItem = menu.findItem(R.id.action_caller_id); 
	    callerIdMenuItem.setEnabled(callerIdEnabled);
	    
	    return true;
	}
	
	/**
	 * A row with an entry opens the intent that entry creates. An unidentified row opens free-text
	 * search on its number and passes the row itself under the update-call-log extra.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {		
		CallLogEntry item = (CallLogEntry) l.getAdapter().getItem(position);
		EntryBase entry = item.getEntry();
		if (entry != null) {
			startActivity(entry.createIntent(this));
		} else {
			startActivity(new Intent(this, QuickSearchFreeTextActivity.class)
				.putExtra(QuickSearchFreeTextActivity.freeTextExtra, item.getNumber())
				.putExtra(QuickSearchFreeTextActivity.updateCallLogExtra, item));
		}
	}
		
	/**
	 * Items the superclass handles return true. Refresh reruns the current filter with a cleared
	 * cache, the caller-id action starts the batch lookup, and any other item returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		
	    if (!super.onOptionsItemSelected(item))
	    { 	    	
	    	switch (item.getItemId())
	    	{
		        case R.id.action_refresh: 
		        	runQuery(true);
		        	break;
		        case R.id.action_caller_id: 		        	
		        	startBatchQuery();
		        	break;	        		        
		        default:
		        	handled = false;
		        	break;
	    	}	
	    } 
	    return handled;
	}	
	
	/**
	 * Restores the spinner to filterIndex, then starts the first query only if no rows are loaded
	 * and no single or batch task is pending, which avoids a duplicate query after recreation.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		filterSpinner.setSelection(filterIndex, true);		
		if (!resultsLoaded && !queryPending && !batchQueryPending) {
			showLoading();
			new CallerIdTask(this).execute(new FilteredCallLog((CallLogFilter)filterSpinner.getSelectedItem()));
			queryPending = true;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the spinner's current position, the pending flags and the menu states. Once rows
		// are loaded it also saves a copy of them, so onCreate can show them without querying
		// again.
		outState.putInt(activeFilterIndexKey, filterSpinner.getSelectedItemPosition());
		outState.putBoolean(queryPendingKey, queryPending);
		outState.putBoolean(batchQueryPendingKey, batchQueryPending);
		if (resultsLoaded) {
			CallLogAdapter adapter = (CallLogAdapter)getListAdapter();
			ArrayList<CallLogEntry> results = new ArrayList<CallLogEntry>();
			for (int i = 0; i < adapter.getCount(); i++) {
				results.add(adapter.getItem(i));
			}
			outState.putParcelableArrayList(queryResultsKey, results);
		}
		outState.putBoolean(refreshEnabledKey, refreshEnabled);		
		outState.putBoolean(callerIdEnabledKey, callerIdEnabled);
	}	
}
