/*
 * Carries one batch of progress values from the worker to the owning task's onProgressUpdate when
 * posted to the UI thread.
 */
package eu.tordario.ote11888.util.async;

class ProgressRunnable implements Runnable {

   final TaskRunner runner;
   private final Object[] values;

   ProgressRunnable(TaskRunner runner, Object[] values) {
      this.runner = runner;
      this.values = values;
   }

   @SuppressWarnings("unchecked")
   @Override
   public void run() {
      runner.owner.onProgressUpdate(values);
   }

}
