/*
 * Runs a caller-ID lookup for one phone number on behalf of a Service and reports back to it
 * through CallLogQueryListener. onPreExecute signals the start on the main thread, and
 * doInBackground passes the batch to lookupCallLog. onPostExecute then hands the same batch, now
 * possibly holding one more entry, to deliverResult.
 */
package eu.tordario.ote11888.tasks;

import android.app.Service;
import android.os.AsyncTask;
import android.util.Log;

import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.CallLogBatch;
import eu.tordario.ote11888.model.CallLogEntry;
import eu.tordario.ote11888.model.EntryBase;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.services.CallerIdService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

import roboguice.RoboGuice;

public class CallLogQueryTask extends AsyncTask {
	
	private static final String tag = ClassNames.getSimpleTag(CallLogQueryTask.class);
	 	
	@javax.inject.Inject 
	private AppConfig appConfig;
	@javax.inject.Inject
	private CallerIdService callerIdService;
	
	private Service service;

	public CallLogQueryTask(Service service) {
		this.service = service;
		// Fills appConfig and callerIdService before any lookup runs.
		RoboGuice.getInjector(this.service.getApplicationContext()).injectMembers(this);
	}

    protected CallLogBatch lookupCallLog(CallLogBatch... batches) {
    	CallLogBatch result = batches[0];
    	String number = result.getNumber();
    	
    	List<EntryBase> callerIds = new ArrayList<EntryBase>();
    	try {
    		List<CallLogEntry> entries = new ArrayList<CallLogEntry>();
    		// Wraps the number in a one-entry request stamped with the current time and no caller
    		// info.
    		entries.add(new CallLogEntry(number, result.getParsedNumber(), new Date().getTime(), null));
    		// perform the caller id request
    		entries = callerIdService.fetchCallerIds(entries);
    		if (entries != null && entries.size() > 0) {
    			// Only the first returned entry is read, so callerIds holds at most one element.
    			EntryBase baseEntry =  entries.get(0).getEntry();
    			// entry found, save the info
    			if (baseEntry != null) callerIds.add(baseEntry);
    		}
    	} catch (IOException e) {
			Log.e(tag, "Cannot query remote server", e);
		} catch (JSONException e) {
			Log.e(tag, "Cannot query remote server", e);
		}
    	// create a call log entry for each caller id found
    	for (EntryBase entryBase : callerIds) {
    		// The added entry uses the batch's own creation time, not the request's timestamp. On
    		// a failed or empty lookup the batch comes back unchanged.
    		CallLogEntry entry = new CallLogEntry(batches[0].getNumber(), batches[0].getParsedNumber(), batches[0].getCreationTime(), entryBase);
    		batches[0].getCallLogEntries().add(entry);
    	}
        return batches[0];
    }

    protected void deliverResult(CallLogBatch result) {
    	if (service != null && service instanceof CallLogQueryListener) ((CallLogQueryListener)service).onCallLogResult(result);
    }

	@Override
	protected Object doInBackground(Object... params) {
		// The cast needs execute to receive a CallLogBatch[] array itself. Separate arguments
		// passed to this raw task arrive as an Object[] and fail the cast.
		return lookupCallLog((CallLogBatch[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((CallLogBatch)result);
	}

	@Override
	protected void onPreExecute() {
		if (service != null && service instanceof CallLogQueryListener) ((CallLogQueryListener)service).onLookupStarted();
	}
}
