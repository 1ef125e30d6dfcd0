/*
 * Draws a horizontal percentage bar: a dark gray track, a fill whose width follows progress (red,
 * or green once completed), and the percentage text centered over it. onSizeChanged creates the
 * bounds that onDraw needs. onDraw shrinks the bar height and text size read in init to fit the
 * view's height. The setters only store state, so a redraw must be requested separately. Drawing
 * errors go to ErrorReporter instead of propagating.
 */
package my.hotspot.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.styles.ErrorReporter;
import app.styles.StyleableIds;

public class ProgressView extends View {


	private int progress = 0;
	private boolean completed = false;
	private boolean selected = false;
	/**
	 * Created by onSizeChanged; before the first layout it is null, so onDraw throws and the catch
	 * reports the error instead of drawing.
	 */
	private RectF bounds;
	private Paint paint;

	private Paint textPaint;

	private float barHeight = 12;
	private float textSize = 10;

	public boolean isCompleted() {
		return completed;
	}


	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setBackgroundColor(Color.TRANSPARENT);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.LTGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.RED);
		paint.setAlpha(10);
		if (attrs != null) {
			// Missing attributes fall back to 12 for the bar height and to the paint's current
			// text size; the try keeps a recycle failure from aborting construction.
			TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.progressViewAttrs, 0, 0);
			// index 1: bar height, index 0: text size
			barHeight = a.getDimension(1, 12f);
			textSize = a.getDimension(0, paint.getTextSize());
			try {
				a.recycle();
			} catch (Exception e) {
			}
		}
	}

	private void setLayerToHW(View v) {
		if (!v.isInEditMode()) {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	private void setLayerToSW(View v) {
		if (!v.isInEditMode()) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}


	public int getProgress() {
		return progress;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		try {
			paint.setColor(Color.DKGRAY);

			float drawHeight = bounds.bottom - bounds.top;
			// The bar keeps 2px free above and below it, and the text fits inside the bar: in a
			// 20px-tall view with barHeight 12, the bar is 12 high at top 4, the text is 10 at top
			// 5, and the baseline lands at 5+10-2 = 13.
			float shownBarHeight = Math.min(barHeight, drawHeight - 4);
			float textSize = Math.min(this.textSize, shownBarHeight - 2);
			float barTop = (drawHeight - shownBarHeight) / 2;
			float textTop = (drawHeight - textSize) / 2;
			// draw the bottom
			canvas.drawRect(bounds.left, barTop, bounds.right, barTop + shownBarHeight, paint);
			// draw the top
			if (isCompleted()) {
				paint.setColor(Color.GREEN);
			} else {
				paint.setColor(Color.RED);
			}
			textPaint.setTextSize(textSize);
			// Left is 0, so the fill ends at width × progress / 100: progress 40 on a 200px-wide
			// view ends at 80.
			canvas.drawRect(bounds.left, barTop,
					bounds.right * getProgress()/100f , barTop +shownBarHeight, paint);
			String stats = progress + "%";

			canvas.drawText(stats, bounds.centerX() - 3, textTop + textSize - 2, textPaint);
		} catch (Exception e) {
			ErrorReporter.getInstance().report("draw sign", e);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		bounds = new RectF(0, 0, w, h);
	}


	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
