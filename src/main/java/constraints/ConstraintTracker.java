/*
 * Shares one tracked value among registered listeners, reading it and starting tracking when the
 * first listener arrives and stopping tracking when the last one leaves. Subclasses supply
 * readState, startTracking and stopTracking. setState stores a changed value and posts it to a
 * snapshot of the listeners on the main-thread executor. The lock guards both the listener set and
 * the stored state.
 */
package constraints;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import androidx.work.Logger;
import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public abstract class ConstraintTracker {

  private static final String TAG = Logger.tagWithPrefix("ConstraintTracker");

  private final Object lock = new Object();
  protected final Context context;
  protected final TaskExecutor taskExecutor;
  /**
   * Insertion-ordered set, so a listener added twice is stored and notified once, and notification
   * order follows registration.
   */
  private final Set listeners = new LinkedHashSet();
  Object state;

  ConstraintTracker(Context context, TaskExecutor taskExecutor) {
    this.context = context.getApplicationContext();
    this.taskExecutor = taskExecutor;
  }

  public void addListener(ConstraintListener listener) {
    synchronized (lock) {
      if (listeners.add(listener)) {
        // Only the first listener reads the initial state and starts tracking; later ones just
        // receive the value already stored.
        if (listeners.size() == 1) {
          state = readState();
          Logger.get()
              .debug(TAG, String.format("%s: initial state = %s", getClass().getSimpleName(), state));
          startTracking();
        }
        // Ensure the listener is updated with the current state.
        listener.onConstraintChanged(state);
      }
    }
  }

  public void removeListener(ConstraintListener listener) {
    synchronized (lock) {
      // Tracking stops only when a registered listener was actually removed and none remain, so
      // removing an unknown listener changes nothing.
      if (listeners.remove(listener) && listeners.isEmpty()) {
        stopTracking();
      }
    }
  }

  public void setState(final Object newState) {
    synchronized (lock) {
      // The identity test covers both values being null, and equals runs only on a non-null stored
      // state, so going from null to a value still counts as a change.
      if (state == newState || (state != null && state.equals(newState))) {
        return;
      }

      state = newState;
      // Create a snapshot to avoid concurrent modification.
      final List snapshot = new ArrayList(listeners);
      taskExecutor
          .getMainThreadExecutor()
          .execute(
              new Runnable() {
                @Override
                public void run() {
                  for (ConstraintListener listener : (List<ConstraintListener>) snapshot) {
                    listener.onConstraintChanged(state);
                  }
                }
              });
    }
  }
  
  public abstract Object readState();
  public abstract void startTracking();
  public abstract void stopTracking();
}
