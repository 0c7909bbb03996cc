package eu.tordario.ote11888.util.async;

class ResultRunnable implements Runnable {

   final TaskRunner owner;
   private final Object result;

   ResultRunnable(TaskRunner r, Object result) {
      owner = r;
      this.result = result;
   }

   @SuppressWarnings("unchecked")
   @Override
   public void run() {
      // The result reaches the task's deliverResult unchecked through the raw type.
      owner.owner.deliverResult((Object) result);
   }

}
