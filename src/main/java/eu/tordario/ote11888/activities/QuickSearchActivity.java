/*
 * Receives search intents and mostly forwards them. A non-blank typed query goes to
 * QuickSearchFreeTextActivity; a chosen suggestion carrying a JSON SearchItem is stored in the
 * recent history and opened either as a category screen or through a phone entry's own intent.
 * Each successful forward finishes this activity. Otherwise the screen stays open with a location
 * spinner and a category list, and the query text becomes its title. handleIntent runs for the
 * first intent in onCreate and again for later intents in onNewIntent.
 */
package eu.tordario.ote11888.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.adapter.CategoryAdapter;
import eu.tordario.ote11888.location.LocationSpinnerActivity;
import eu.tordario.ote11888.model.Category;
import eu.tordario.ote11888.model.EntryBase;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.model.SearchItem;
import eu.tordario.ote11888.net.AppUtils;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.net.JsonUtils;
import eu.tordario.ote11888.services.QuickSearchService;
import eu.tordario.ote11888.widget.SpinnerEx;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.Toast;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_quick_search)
public class QuickSearchActivity extends LocationSpinnerActivity {

	private static final String TAG = ClassNames
			.getSimpleTag(QuickSearchActivity.class);

	@Inject
	private QuickSearchService searchHistory;

	@InjectView(R.id.spinner)
	private SpinnerEx locationSpinner;

	@Override
	protected SpinnerEx getSpinner() {
		return locationSpinner;
	}

	/**
	 * Up navigation simply closes this screen and reports the event as handled.
	 */
	@Override
	protected boolean navigateUp() {
		finish();
		return true;
	}

	private void handleIntent(Intent intent) {
		String action = intent.getAction();
		String search = null;
		// The query is forwarded and this activity finishes only when StringUtils.isNotBlank returns
		// true for the processed text. Otherwise that text becomes the title.
		if (Intent.ACTION_SEARCH.equals(action)) {
			// defaultString turns a missing query into an empty string, so search is non-null
			// after this branch and the title is set even for a blank query.
			search = org.apache.commons.lang3.StringUtils.defaultString(intent.getStringExtra(SearchManager.QUERY));
			if (org.apache.commons.lang3.StringUtils.isNotBlank(search)) {
				Intent response = new Intent(this,
						QuickSearchFreeTextActivity.class);
				response.putExtra(QuickSearchFreeTextActivity.freeTextExtra,
						search);
				startActivity(response);
				finish();
				return;
			}
		} else if (Intent.ACTION_VIEW.equals(action)) {

			// A suggestion carries its entry as a JSON string in the extra data; without it
			// nothing is forwarded and the title stays unchanged.
			String extra = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
			if (extra != null) {
				try {
					SearchItem entry = SearchItem.fromJson(new JSONObject(extra));
					// The entry is added to the recent history before its type is checked, so even
					// an entry that is not forwarded is recorded.
					searchHistory.addRecentCategory(entry);

					Intent targetIntent = null;
					switch (entry.getType()) {
					case Category:
						Category category = Category.fromJson(entry.getValue());
						targetIntent = new Intent(this, QuickSearchYPCategoryActivity.class)
								.putExtra(QuickSearchYPCategoryActivity.categoryExtra, category);
						break;
					case PhoneNumber:
						EntryBase phoneEntry = JsonUtils.parseEntry(entry.getValue());
						if (phoneEntry != null) {
							targetIntent = phoneEntry.createIntent(this);
						}						
						break;
					default:
						// This exception is not a JSONException, so the handler below does not
						// catch it and it leaves handleIntent.
						throw new IllegalArgumentException("Invalid entry: " + entry.getType());
					}					
					if (targetIntent != null){
						startActivity(targetIntent);
						finish();
						return;
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged, and the activity stays open.
					Log.e(TAG, "Cannot parse quick search entry", e);
				}
			}
		}

		if (search != null) {
			getSupportActionBar().setTitle(search);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() does not end onCreate, so the list is still set up even when the intent was
		// forwarded.
		handleIntent(getIntent());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		List<Category> adapterList = new ArrayList<Category>();
		CategoryAdapter adapter = new CategoryAdapter(this,
				R.layout.list_item_category, R.id.text, adapterList);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		LocationInfo location = getLocation();
		// A null or type 2 location shows the refreshing toast, type -1 shows the unavailable one,
		// and a missing network connection ends the tap.
		if (location == null || location.getType() == 2) {
			Toast.makeText(this, R.string.location_toast_refreshing,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (location.getType() == -1) {
			Toast.makeText(this, R.string.location_toast_unavalaible,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!AppUtils.hasNetworkConnection(this, true)) {
			return;
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes getIntent return this newest intent rather than the one that started the
		// activity.
		setIntent(intent);
		handleIntent(intent);
	}

}
