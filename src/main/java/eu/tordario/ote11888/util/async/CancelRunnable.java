package eu.tordario.ote11888.util.async;

class CancelRunnable implements Runnable {

   final TaskRunner owner;

   CancelRunnable(TaskRunner r) {
      owner = r;
   }

   @Override
   public void run() {
      // For a cancelled run, this replaces deliverResult.
      owner.owner.onCancelled();
   }

}
