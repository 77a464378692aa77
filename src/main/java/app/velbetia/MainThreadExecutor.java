/*
 * Implements Refreshable by posting a new ErrorRunnable, given this instance, to a Handler bound
 * to the main Looper.
 */
package app.velbetia;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadExecutor implements Refreshable {
   private final Handler handler = new Handler(Looper.getMainLooper());

   @Override
   public final void refresh() {
      this.handler.post(new ErrorRunnable(this));
   }
}
