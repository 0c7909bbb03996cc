/*
 * Wraps one yellow-pages free-text listing search as a Callable, so QuickSearchService can run it
 * in parallel with the white-pages search. The caller collects its (rows, total) pair through a
 * Future.
 */
package eu.tordario.ote11888.services;

import android.util.Log;
import android.util.Pair;

import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.model.YPEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;

class YellowPagesTask implements Callable<Pair<List<YPEntry>, Long>> {

    private final String query;
    private final LocationInfo location;
    final QuickSearchService owner;
    private final int seed;
    private final String sortBy;
    private final int pageSize;

    YellowPagesTask(QuickSearchService owner, LocationInfo location, String query, int pageSize, String sortBy, int seed) {
        this.owner = owner;
        this.location = location;
        this.query = query;
        this.pageSize = pageSize;
        this.sortBy = sortBy;
        this.seed = seed;
    }

    @Override
    public Pair<List<YPEntry>, Long> call() {

        // This default is returned unchanged when searchListings throws IOException or
        // JSONException, so the caller sees an empty list with total 0. Other exceptions propagate
        // out of call and surface as an ExecutionException from the Future.
        Pair<List<YPEntry>, Long> pair = new Pair(new ArrayList<YPEntry>(), 0l);
        try {
            // A free-text search with no categories; the page always starts at row 0.
            pair = owner.yellowPagesService.searchListings(location, null, query, true, 0, pageSize, sortBy, seed);
        } catch (IOException e) {
            Log.e(QuickSearchService.logTag, "Yellow Pages request failed", e);
        } catch (JSONException e) {
            Log.e(QuickSearchService.logTag, "Yellow Pages request failed", e);
        }
        return pair;
    }

}
