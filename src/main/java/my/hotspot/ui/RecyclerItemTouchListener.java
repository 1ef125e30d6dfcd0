/*
 * Turns RecyclerView touches into item click and long-click callbacks that carry the adapter
 * position. Every event first goes through the GestureDetector. A completed single tap makes
 * onInterceptTouchEvent send onItemClick and take the event; a long press is sent from inside the
 * detector's callback instead.
 */
package my.hotspot.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import my.hotspot.HotSpotApplication;

public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
	private ItemClickListener listener;
	GestureDetector gestureDetector;

	public interface ItemClickListener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
		try {
			View childView = recyclerView.findChildViewUnder(event.getX(), event.getY());
			// Only a completed single tap over a child returns true and takes the event; every
			// other event goes on to the children. Any error is ignored and the event is not
			// taken.
			if (childView != null && listener != null && gestureDetector.onTouchEvent(event)) {
				listener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
				return true;
			}
		}
		catch(Exception ex) {
		}
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

	}

	public RecyclerItemTouchListener(final Context context, final RecyclerView recyclerView, final ItemClickListener listener) {
		try {
			this.listener = listener;
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					// Returning true here is what lets onInterceptTouchEvent see a tap.
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					try {
						View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
						if (child != null && RecyclerItemTouchListener.this.listener != null) {
							RecyclerItemTouchListener.this.listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
						}
					}
					catch (Exception ex) {
						HotSpotApplication.getErrorReporter().report(context, "rec long pres", true, ex);
					}
				}
			});
		}
		catch (Exception ex) {
			HotSpotApplication.getErrorReporter().report(context, "rec item click", true, ex);
		}
	}
}
