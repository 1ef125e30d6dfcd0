package constraints;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class ConstraintTracker {

  private static final String TAG = t0.j_2.f("ConstraintTracker");

  private final Object lock = new Object();
  protected final Context context;
  protected final d1.a_2 taskExecutor;
  private final Set listeners = new LinkedHashSet();
  Object state;

  ConstraintTracker(Context context, d1.a_2 taskExecutor) {
    this.context = context.getApplicationContext();
    this.taskExecutor = taskExecutor;
  }

  public void addListener(x0.a_2 listener) {
    synchronized (lock) {
      // Duplicates are ignored. The first listener reads the state and starts tracking; every new
      // listener gets the current state at once.
      if (listeners.add(listener)) {
        if (listeners.size() == 1) {
          state = readState();
          t0.j_2.c()
              .a(TAG, String.format("%s: initial state = %s", getClass().getSimpleName(), state));
          startTracking();
        }
        // Ensure the listener is updated with the current state.
        listener.a(state);
      }
    }
  }

  public void removeListener(x0.a_2 listener) {
    synchronized (lock) {
      // Tracking stops only when the last registered listener is removed.
      if (listeners.remove(listener) && listeners.isEmpty()) {
        stopTracking();
      }
    }
  }

  public void setState(final Object newState) {
    synchronized (lock) {
      // Equal or identical states, null included, are dropped so listeners only hear changes.
      if (state == newState || (state != null && state.equals(newState))) {
        return;
      }

      state = newState;
      // Create a snapshot to avoid concurrent modification.
      final List snapshot = new ArrayList(listeners);
      // Listeners run on the executor, not under the lock.
      taskExecutor
          .a()
          .execute(
              new Runnable() {
                @Override
                public void run() {
                  for (x0.a_2 listener : (List<x0.a_2>) snapshot) {
                    listener.a(state);
                  }
                }
              });
    }
  }
  
  public abstract Object readState();
  public abstract void startTracking();
  public abstract void stopTracking();
}
