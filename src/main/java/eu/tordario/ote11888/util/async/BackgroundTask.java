package eu.tordario.ote11888.util.async;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import eu.tordario.ote11888.app.SdkVersions;

/**
 * Runs work in the background and delivers its callbacks through a retained
 * {@link TaskFragment}, so they reach the activity once it is available.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

   TaskFragment taskFragment;

   private final TaskRunner worker;

   public BackgroundTask(FragmentActivity activity, String tag) {
      FragmentManager fm = activity.getSupportFragmentManager();
      // The fragment is found by tag, so a recreated activity reuses the retained fragment and its
      // queued callbacks. Tasks that share a tag share a fragment.
      taskFragment = (TaskFragment) fm.findFragmentByTag(tag);
      if (null == taskFragment) {
         taskFragment = new TaskFragment();
         // commit() is asynchronous, so callbacks queue until the fragment's onActivityCreated.
         fm.beginTransaction().add(taskFragment, tag).commit();
      }
      // One AsyncTask per instance, and an AsyncTask runs only once, so execute may be called once
      // per task.
      worker = new TaskRunner(this);
   }

   // this will run in the background
   protected abstract Result queryInBackground(Params... params);

   // the following methods run on the UI thread

   protected void onPreExecute() {
   }

   protected void deliverResult(Result result) {
   }

   protected void onCancelled() {
   }

   protected void onProgressUpdate(Progress... progress) {
   }

   /**
    * Null while the fragment is detached.
    */
   public FragmentActivity getActivity() { return taskFragment.getActivity(); }

   @SuppressLint("NewApi")
   public BackgroundTask<Params, Progress, Result> execute(Params... params) {
      // Parallel execution where the thread pool executor is available.
      if (SdkVersions.SUPPORTS_HONEYCOMB)
         worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
      else
         worker.execute(params);
      return this;
   }
}
