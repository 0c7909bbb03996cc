/*
 * A retained headless fragment that holds task callbacks while no activity is created and replays
 * them on the UI thread once onActivityCreated runs. The attached flag and the pending list share
 * one lock. onDetach clears the flag, so later callbacks queue again until the next
 * onActivityCreated. Because the fragment is retained, the queue survives an activity being
 * recreated.
 */
package eu.tordario.ote11888.util.async;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.LinkedList;
import java.util.List;

/**
 * Fragment for handling {@link BackgroundTask} lifecycles.
 *
 */
public class TaskFragment extends Fragment {

   protected final Object lock = new Object();
   protected Boolean attached = false;
   protected final List<Runnable> pendingRunnables = new LinkedList<Runnable>();

   protected void queueRunnable(Runnable runnable) {
      synchronized(lock) {
         pendingRunnables.add(runnable);
      }
   }

   public boolean isAttached() {
      synchronized (lock) {
         return attached;
      }
   }

   // Runs now if attached, otherwise queues until the activity is created.
   public void runWhenAttached(Runnable block) {
      if (isAttached()) {
         runOnUi(block);
      } else {
         queueRunnable(block);
      }
   }

   protected void runOnUi(Runnable runnable) {
      Activity activity = getActivity();
      activity.runOnUiThread(runnable);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      synchronized (lock) {
         attached = true;
         // The loop runs once per queued item and always removes the head, so runnables are posted
         // in the order they arrived and the list ends empty.
         for (int i=pendingRunnables.size() - 1; i>= 0; i--) {
            runOnUi(pendingRunnables.remove(0));
         }
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // retain this fragment
      setRetainInstance(true);
   }

   @Override
  public void onDetach() {
      super.onDetach();
      synchronized (lock) {
         attached = false;
      }
  }
}
