package eu.tordario.ote11888.util.async;

class CancelRunnable implements Runnable {

   final TaskRunner runner;

   CancelRunnable(TaskRunner runner) {
      this.runner = runner;
   }

   @Override
   public void run() {
      // For a cancelled run, this replaces deliverResult.
      runner.owner.onCancelled();
   }

}
