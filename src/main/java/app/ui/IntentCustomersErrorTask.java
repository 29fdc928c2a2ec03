package app.ui;

import com.garletra.khb.IntentCustomersActivity;

import app.api.StateFailureException;

public final class IntentCustomersErrorTask implements Runnable {
   public final int param;
   public final IntentCustomersActivity support;
   public final Throwable data;

   public IntentCustomersErrorTask(IntentCustomersActivity s, Throwable d, int p) {
      this.param = p;
      this.support = s;
      this.data = d;
   }

   /**
    * param 0 only shows a toast. Any other value ends a load, and that path also shows the empty
    * text when no customers are listed.
    */
   public void run() {
      String fallback = "\u8bf7\u6c42\u5931\u8d25";
      switch (this.param) {
         case 0:
            if (!this.support.isDestroyed() && !(this.data instanceof StateFailureException) && !this.support.isFinishing()) {
               String message = this.data.getMessage();
               this.support.showToast(message != null ? message : fallback);
            }
            break;
         default:
            // The flag is cleared before the destroyed check so it does not stay set after a
            // failed load.
            this.support.loading = false;
            if (!this.support.isDestroyed()) {
               if (!(this.data instanceof StateFailureException) && !this.support.isFinishing()) {
                  String message = this.data.getMessage();
                  this.support.showToast(message != null ? message : fallback);
               }
               if (this.support.customers.isEmpty()) {
                  String message = this.data.getMessage();
                  this.support.showEmptyMessage(message == null ? "\u52a0\u8f7d\u5931\u8d25" : message);
               }
            }
            break;
      }
   }
}
