package eu.tordario.ote11888.util.async;

class ResultRunnable implements Runnable {

   final TaskRunner runner;
   private final Object result;

   ResultRunnable(TaskRunner runner, Object result) {
      this.runner = runner;
      this.result = result;
   }

   @SuppressWarnings("unchecked")
   @Override
   public void run() {
      // The result reaches the task's deliverResult unchecked through the raw type.
      runner.owner.deliverResult(result);
   }

}
