package eu.tordario.ote11888.util.async;

class ProgressRunnable implements Runnable {

   final TaskRunner owner;
   private final Object[] values;

   ProgressRunnable(TaskRunner r, Object[] values) {
      owner = r;
      this.values = values;
   }

   @SuppressWarnings("unchecked")
   @Override
   public void run() {
      // The owner is raw-typed, so values reach the task's onProgressUpdate unchecked.
      owner.owner.onProgressUpdate(values);
   }

}
