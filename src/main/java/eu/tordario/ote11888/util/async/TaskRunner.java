/*
 * Adapts AsyncTask to BackgroundTask. The work and onPreExecute call the owner directly. Results,
 * cancellation and progress are wrapped in runnables and routed through the owner's fragment, so
 * they wait for an attached activity.
 */
package eu.tordario.ote11888.util.async;

import android.os.AsyncTask;

public class TaskRunner extends AsyncTask<Object, Object, Object> {

   final BackgroundTask owner;

   protected TaskRunner(BackgroundTask task) {
      owner = task;
   }

   @Override
   protected Object doInBackground(Object... params) {
      return owner.queryInBackground(params);
   }

   @Override
   protected void onCancelled() {
      owner.taskFragment.runWhenAttached(new CancelRunnable(this));
   }

   @Override
   protected void onPostExecute(Object result) {
      owner.taskFragment.runWhenAttached(new ResultRunnable(this, result));
   }

   @Override
   protected void onPreExecute() {
      owner.onPreExecute();
   }

   @Override
   protected void onProgressUpdate(Object... progress) {
      owner.taskFragment.runWhenAttached(new ProgressRunnable(this, progress));
  }

}
