/*
 * Resolves a yellow-pages entry from a VIEW intent whose data URI carries a _ypId query parameter,
 * then replaces itself with YPItemDetailsActivity. handleIntent starts a YellowPagesDirectTask for
 * a new id and shows a progress view; onYellowPagesDirectResult either opens the details with Up
 * leading home or shows the empty view. directQuery, queryPending and queryError go through the
 * saved state, so a recreated activity with a pending lookup does not send a second request and a
 * failure stays shown. onNewIntent swaps in the new intent and repeats the lookup.
 */
package eu.tordario.ote11888.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.ui.base.BaseActivity;
import eu.tordario.ote11888.model.YPDirectQuery;
import eu.tordario.ote11888.model.YPEntry;
import eu.tordario.ote11888.net.AppUtils;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.tasks.YellowPagesDirectListener;
import eu.tordario.ote11888.tasks.YellowPagesDirectTask;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_yp_item_details_external)
public class YPItemDetailsExternalActivity extends BaseActivity implements YellowPagesDirectListener {

    private static final String LOG_TAG = ClassNames.getSimpleTag(YPItemDetailsExternalActivity.class);
    private static final String STATE_PREFIX = "STATE" + LOG_TAG;
    private static final String KEY_RESULTS_QUERY = STATE_PREFIX + ".ResultsQuery";
    private static final String KEY_QUERY_PENDING = STATE_PREFIX + ".QueryPending";
    private static final String KEY_QUERY_ERROR = STATE_PREFIX + ".QueryError";

    @InjectView(R.id.progress)
    private View progressView;

    @InjectView(android.R.id.empty)
    private View emptyView;

    /**
     * Last query started; its id is compared in handleIntent so the same id is not requested
     * twice.
     */
    private YPDirectQuery directQuery = null;
    /**
     * True from the start of a request until a failed result; restored in onCreate to skip a new
     * request.
     */
    private boolean queryPending = false;
    /**
     * Set by a failed result; restored in onCreate to show the empty view directly.
     */
    private boolean queryError = false;

    /**
     * Returns null for any action other than VIEW; for VIEW intents getData() must be non-null. A
     * URI whose query contains _ypId=123 yields "123".
     */
    private String parseQueryId(final Intent intent) {
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            return null;
        }
        return intent.getData().getQueryParameter("_ypId");
    }

    private void handleIntent(final Intent intent) {
        final String queryId = parseQueryId(intent);
        // A blank or missing id shows the empty view without any request.
        if (StringUtils.isBlank(queryId)) {
            showEmptyState();
        } else if (directQuery == null || !directQuery.getQuery().equals(queryId)) {
            // Without a connection no request is made and the empty view shows; the state flags
            // stay as they were.
            if (!AppUtils.hasNetworkConnection(this, true)) {
                showEmptyState();
            } else {
                directQuery = new YPDirectQuery(queryId);
                new YellowPagesDirectTask(this).execute(directQuery);
                queryPending = true;
                queryError = false;
                showProgress();
            }
        }
    }

    private void showProgress() {
        emptyView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    private void showEmptyState() {
        progressView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onYellowPagesDirectResult(final YPDirectQuery query) {
        final Intent intent = getIntent();
        // A result whose id no longer matches the current intent, for example after onNewIntent
        // switched ids, is dropped.
        if (!query.getQuery().equals(parseQueryId(intent))) {
            return;
        }
        final YPEntry entry = query.getEntry();
        if (entry != null) {
            // EXTRA_UP pointing at HomeActivity makes Up on the details screen go home, since this
            // activity finishes and is not in the stack.
            final Intent target = new Intent(this, YPItemDetailsActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(YPItemDetailsActivity.EXTRA_ENTRY, entry)
                .putExtra(YPItemDetailsActivity.EXTRA_UP, new Intent(this, HomeActivity.class));
            // Finishing first removes this screen, so Back from the details does not return to the
            // progress view.
            finish();
            startActivity(target);
        } else {
            // A null entry counts as failure; clearing directQuery lets a later intent with the
            // same id try again.
            queryError = true;
            queryPending = false;
            directQuery = null;
            showEmptyState();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        // Up and home are both turned off, and onCreateOptionsMenu returns false, so this screen
        // has no action-bar actions.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setTitle(R.string.yp_details_external_title);

        if (savedInstanceState != null) {
            directQuery = savedInstanceState.getParcelable(KEY_RESULTS_QUERY);
            queryPending = savedInstanceState.getBoolean(KEY_QUERY_PENDING);
            queryError = savedInstanceState.getBoolean(KEY_QUERY_ERROR);
        }
        // On recreation an error shows the empty view, a pending request only shows progress, and
        // otherwise handleIntent decides.
        if (queryError) {
            showEmptyState();
        } else {
            showProgress();
            if (!queryPending) {
                handleIntent(getIntent());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so onYellowPagesDirectResult compares results against the new id.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_RESULTS_QUERY, directQuery);
        outState.putBoolean(KEY_QUERY_PENDING, queryPending);
        outState.putBoolean(KEY_QUERY_ERROR, queryError);
    }
}
