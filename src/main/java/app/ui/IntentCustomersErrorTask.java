/*
 * Reports a failed request on the intent-customers screen from the main thread. The mode picks
 * between a toast alone and the end of a load. On both paths a StateFailureException, a destroyed
 * screen or a finishing screen suppresses the toast. A null error message falls back to fixed
 * text.
 */
package app.ui;

import com.garletra.khb.IntentCustomersActivity;

import app.api.StateFailureException;

public final class IntentCustomersErrorTask implements Runnable {
   public final int mode;
   public final IntentCustomersActivity activity;
   public final Throwable error;

   public IntentCustomersErrorTask(IntentCustomersActivity activity, Throwable error, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.error = error;
   }

   /**
    * mode 0 only shows a toast. Any other value ends a load, and that path also shows the empty
    * text when no customers are listed.
    */
   public void run() {
      // Toast text used when the error carries no message.
      String fallback = "\u8bf7\u6c42\u5931\u8d25";
      switch (this.mode) {
         case 0:
            // The toast needs all three: the screen is alive, the error is not a
            // StateFailureException, and the screen is not finishing.
            if (!this.activity.isDestroyed() && !(this.error instanceof StateFailureException) && !this.activity.isFinishing()) {
               String message = this.error.getMessage();
               this.activity.showToast(message != null ? message : fallback);
            }
            break;
         default:
            // loading is reset before the destroyed check, so it is cleared even for a destroyed
            // screen.
            this.activity.loading = false;
            if (!this.activity.isDestroyed()) {
               if (!(this.error instanceof StateFailureException) && !this.activity.isFinishing()) {
                  String message = this.error.getMessage();
                  this.activity.showToast(message != null ? message : fallback);
               }
               // A list already on screen is kept after a failed reload. The empty text uses its
               // own fallback for a null message, separate from the toast's.
               if (this.activity.customers.isEmpty()) {
                  String message = this.error.getMessage();
                  this.activity.showEmptyMessage(message == null ? "\u52a0\u8f7d\u5931\u8d25" : message);
               }
            }
            break;
      }
   }
}
