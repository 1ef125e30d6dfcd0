/*
 * Sums the non-negative slice values, then draws each slice as a filled wedge whose sweep is its
 * share of 360 degrees. addSlice and clearSlices invalidate the view, but getSlices returns the
 * live list, so edits made through it need a separate invalidate.
 */
package my.hotspot.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import charts.PieSlice;

/**
 * Pie of slices, drawn clockwise from 12 o'clock, each sized by its share of the total value.
 */
public class PieGraph extends View {
	private final List<PieSlice> slices = new ArrayList<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public PieGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<PieSlice> getSlices() {
		return slices;
	}

	public void clearSlices() {
		slices.clear();
		invalidate();
	}

	public void addSlice(PieSlice slice) {
		slices.add(slice);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float total = 0;
		for (PieSlice slice : slices) {
			total += Math.max(0, slice.getValue());
		}
		// Nothing is drawn when there are no slices or every value is zero or negative; this also
		// keeps the division below from being by zero.
		if (total <= 0) {
			return;
		}
		// The square uses the smaller side and is anchored at the top-left corner.
		float size = Math.min(getWidth(), getHeight());
		bounds.set(0, 0, size, size);
		float start = -90;
		for (PieSlice slice : slices) {
			// Negative values count as zero. For values 1, 1 and 2, the sweeps are 90, 90 and 180,
			// starting at -90 degrees (12 o'clock).
			float sweep = 360 * Math.max(0, slice.getValue()) / total;
			paint.setColor(slice.getColor());
			canvas.drawArc(bounds, start, sweep, true, paint);
			start += sweep;
		}
	}
}
