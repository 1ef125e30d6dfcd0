/*
 * Draws a round speed gauge with a 288° dial that opens at the bottom, mapping currentValue
 * between minValue and maxValue onto that sweep. onDraw rebuilds every frame from shared path,
 * paint and rect objects. It layers, in order: a black stroke across the bottom, a gradient disc,
 * an outer rim, two thin track arcs, a red band up to lowValue, a green band from highValue,
 * eleven labelled ticks, and a white value arc with a red pointer. The setters and setRange only
 * store values, and refresh posts an invalidate so the next draw picks them up. Any exception
 * while drawing is swallowed.
 */
package my.hotspot.ui.components;

import util.DimensHelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class RoundSpeedGauge extends View {

	private Paint paint = new Paint();
	private Path path = new Path();
	private RectF rect = new RectF();
	private Region region = new Region();

	private float currentValue = 0;
	private float minValue = 0;
	private float maxValue = 100;

	private float lowValue = 30;

	private float highValue = 50;

	private int speedRangeIndex;

	private int tickCount = 9;
	/**
	 * Recomputed at the start of each onDraw, so a maxValue changed through setRange takes effect
	 * there.
	 */
	private float range = maxValue - minValue;

	private int greenColor = Color.parseColor("#008800");
	private int redColor = Color.parseColor("#cc0000");

	private int trackColor = Color.parseColor("white");

	private int progressColor = Color.parseColor("#0099FF");

	private int outlineColor = Color.parseColor("white");

	private int tickColor = Color.parseColor("white");

	private int shadowColor = Color.parseColor("black");

	private boolean drawTrack = true;

	private boolean clipToCircle = false;

	private DimensHelper dimensHelper;

	float radiusMargin = 20;
	private int innerPadding = 8;
	private int progressStrokeWidth = 10;
	private int trackStrokeWidth = 2;

	private int redStrokeWidth = 8;
	private int greenStrokeWidth = 8;
	private int pointerStrokeWidth = 10;

	private int tickStrokeWidth = 10;
	private int hubStrokeWidth = 8;
	private int arcInset = 10;
	private int trackInset = 5;
	private int outerInset = 15 ;
	float shadowRadius = 10;
	float shadowDx = 10;
	float shadowDy = 10;
	float pointerShadowRadius = 10;
	float pointerShadowDx = 10;
	float pointerShadowDy = 10;
	float pointerInset = 3.5f;

	//constants
	private float degreesPerRadian = (float) (180 / Math.PI);
	private float pi = (float) (Math.PI);
	/**
	 * Canvas arcs count degrees clockwise from 3 o'clock, so 0.7π and 2.3π radians give 126°
	 * (lower left) and 414°, that is 54° (lower right); the 288° sweep leaves a 72° gap at the
	 * bottom.
	 */
	private float startAngle = degreesPerRadian * (pi * 0.7f);
	private float endAngle = degreesPerRadian * (pi * 2.3f);
	private float sweepAngle = endAngle - startAngle;

	private int trackWidth = 30;
	private float outerMargin = 10;
	private float labelTextSize = 10;

	/**
	 * Called from the constructor, it overwrites the initial values of the size fields with
	 * DimensHelper.dpToPx results, so those initial values never reach a draw.
	 */
	private void initDimens(Context context) {

		dimensHelper = DimensHelper.getInstance(context);

		radiusMargin = dimensHelper.dpToPx(15);
		innerPadding = dimensHelper.dpToPx(4);
		progressStrokeWidth = dimensHelper.dpToPx(5);
		trackStrokeWidth = dimensHelper.dpToPx(2);

		redStrokeWidth = dimensHelper.dpToPx(4);
		greenStrokeWidth = dimensHelper.dpToPx(4);
		pointerStrokeWidth = dimensHelper.dpToPx(4);

		tickStrokeWidth = dimensHelper.dpToPx(6);
		hubStrokeWidth = dimensHelper.dpToPx(2);

		shadowRadius = dimensHelper.dpToPx(4);
		shadowDx = dimensHelper.dpToPx(5);
		shadowDy = dimensHelper.dpToPx(7);
		pointerShadowRadius = dimensHelper.dpToPx(5);
		pointerShadowDx = dimensHelper.dpToPx(5);
		pointerShadowDy = dimensHelper.dpToPx(5);

		trackInset = dimensHelper.dpToPx(2.5f);
		outerInset = dimensHelper.dpToPx(7.5f);
		arcInset = dimensHelper.dpToPx(5);
		pointerInset = dimensHelper.dpToPx(1.75f);

		trackWidth = dimensHelper.dpToPx(18);
		outerMargin = dimensHelper.dpToPx(5);
		labelTextSize = dimensHelper.dpToPx(10);
	}


	/**
	 * Scales by powers of 1000, taking the group from the base-1000 logarithm: 1500 gives log10 ≈
	 * 3.18, and 3.18/3 gives group 1, so 1500/1000 = 1.5 yields "1.5 K"; zero or negative sizes
	 * give an empty string.
	 */
	public static String formatSize(long size) {
		if (size <= 0) return "";
		final String[] units = new String[] { "B", "K", "M", "G", "T" };
		int digitGroups = (int) (Math.log10(size) / Math.log10(1000));

		NumberFormat formatter = new DecimalFormat( "#,##0.#");
		double sizeOut = size/Math.pow(1000, digitGroups);

		return formatter.format(sizeOut) + " " + units[digitGroups];
	}

	/**
	 * Refills the one shared rect instead of allocating a new one per arc, so the returned object
	 * is valid only until the next call.
	 */
	private RectF rectFrom(float left, float top, float right, float bottom) {
		rect.left = left;
		rect.top = top;
		rect.right = right;
		rect.bottom = bottom;
		return rect;
	}


	/**
	 * Only the maximum changes: minValue stays 0, lowValue and highValue are not rescaled, and
	 * range is recomputed when onDraw next runs.
	 */
	public void setRange(float maxValue,int speedRangeIndex) {
		this.maxValue = maxValue;
		this.speedRangeIndex = speedRangeIndex;
	}


	/**
	 * Ticks split maxValue into tenths: with maxValue 100000, tick 3 maps to 30000 and reads "30
	 * K", while tick 0 maps to 0, which formatSize turns into an empty label.
	 */
	public String getTickLabel(int tickIndex) {
		if(tickIndex <=0 && tickIndex % 2 == 1){
			return "";
		}else {
			return formatSize((long) (tickIndex * maxValue / 10));
		}
	}


	/**
	 * postInvalidate may be called off the UI thread; the setters never redraw on their own, so
	 * this is how new values reach the screen.
	 */
	public void refresh() {
		this.postInvalidate();
	}


	public RoundSpeedGauge(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDimens(context);
	}

	public float getMaxValue() {
		return maxValue;
	}


	public int getSpeedRangeIndex() {
		return speedRangeIndex;
	}


	@Override
	public void onDraw(Canvas canvas) {
		try {
			range = maxValue - minValue;

			paint.reset();
			paint.setAntiAlias(true);

			path.reset();

			float x = getWidth() / 2;
			float y = getHeight() / 2;

			// The smaller half-dimension less radiusMargin keeps the dial round and inside the
			// shorter side; x and y come from integer division, so odd sizes drop half a pixel.
			float radius = x < y ? x : y;
			radius -= radiusMargin;

			//draw a simple ring 最外层
			float trackRadius = radius - outerMargin;
			path.reset();
			paint.setStyle(Paint.Style.STROKE);

			paint.setStrokeWidth(trackWidth);

			//下面使用cos和sin计算一个位移在利于添加path弧度中
			double startCos = Math.cos(Math.PI - (startAngle / degreesPerRadian));
			double startSin = Math.sin(Math.PI - (startAngle / degreesPerRadian));
			// Because -r·cos(π−θ) = r·cosθ and r·sin(π−θ) = r·sinθ, this is the point at angle θ:
			// at 126° it is (x−0.588r, y+0.809r), and the lineTo reaches the mirrored point at
			// 54°, so a straight black stroke spans the bottom gap.
			path.moveTo(x + (float)(-trackRadius * startCos),y + (float) (startSin * trackRadius));

			//end arc
			double endCos = Math.cos(Math.PI - (endAngle / degreesPerRadian));
			double endSin = Math.sin(Math.PI - (endAngle / degreesPerRadian));
			path.lineTo(x  + (float)(-trackRadius * endCos),y + (float)(trackRadius * endSin));

			paint.setColor(Color.BLACK);
			canvas.drawPath(path,paint);

			//draw the gradient-filled circular background
			path.reset();
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);


			// The gradient runs from progressColor near the center, through shadowColor at 84% of
			// the radius, to transparent at the edge, so the disc fades out at its rim.
			paint.setShader(new RadialGradient(x, y, radius - 0.001f, new int[]{progressColor, shadowColor, Color.TRANSPARENT}, new float[]{0.1f, 0.84f, 0.99f}, Shader.TileMode.MIRROR));

			canvas.drawCircle(x, y, radius, paint);

			path.reset();
			paint.reset();

			//outer rim: full circle, or an arc with a shadow
			if(clipToCircle) {
				path.addCircle(x, y, radius, Path.Direction.CW);
			}else{
				paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				// 0.6666π and 1.6667π radians are about 120° and 300°, so the rim starts 6° before
				// the dial and ends near 60°, 6° past it; only this branch gets the drop shadow.
				path.addArc(rectFrom( x-radius, y-radius, x+radius, y+radius),0.6666f * pi * degreesPerRadian,1.66670010f  *pi* degreesPerRadian);
			}


			// For the arc, close adds a straight chord between its two ends across the bottom.
			path.close();

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(progressStrokeWidth);
			paint.setColor(progressColor);
			paint.setAntiAlias(true);
			canvas.drawPath(path, paint);

			//将path画布全部重置
			path.reset();
			paint.reset();

			// draw small circle
			paint.setAntiAlias(true);

			paint.setStrokeWidth(trackStrokeWidth);
			paint.setStyle(Paint.Style.STROKE);

			paint.setColor(trackColor);

			// Two thin concentric arcs over the dial's sweep, pulled inside the rim by trackInset
			// and by outerInset, each plus innerPadding.
			float tickArc = radius  - (trackInset + innerPadding);

			path.addArc(rectFrom(x - tickArc, y - tickArc, x + tickArc, y + tickArc), startAngle, endAngle - startAngle);
			canvas.drawPath(path, paint);

			tickArc = radius  - (outerInset + innerPadding);
			path.addArc(rectFrom(x - tickArc, y - tickArc, x + tickArc, y + tickArc), startAngle, endAngle - startAngle);
			canvas.drawPath(path, paint);



			//draw red arc
			path.reset();

			paint.setStrokeWidth(redStrokeWidth);
			paint.setColor(redColor);
			paint.setAntiAlias(true);
			tickArc = radius - (arcInset + innerPadding);
			// Red covers minValue to lowValue: with lowValue 30 and range 100 it sweeps 0.3 × 288
			// = 86.4°, from 126° to 212.4°.
			path.addArc(rectFrom(x - tickArc, y - tickArc, x + tickArc, y + tickArc), startAngle, ((lowValue - minValue) / range) * sweepAngle);

			canvas.drawPath(path, paint);



			//draw green arc
			path.reset();

			paint.setStrokeWidth(greenStrokeWidth);
			paint.setColor(greenColor);
			paint.setAntiAlias(true);
			tickArc = radius - (arcInset + innerPadding);

			// Green covers highValue to the end: with highValue 50 and range 100 its start is 414
			// − 0.5 × 288 = 270°, and the sweep, endAngle minus that start, is 144°.
			path.addArc(rectFrom(x - tickArc, y - tickArc, x + tickArc, y + tickArc), endAngle - ((range - (highValue - minValue)) / range) * sweepAngle, endAngle - (endAngle - ((range - (highValue - minValue)) / range) * sweepAngle));
			canvas.drawPath(path, paint);

			//draw tickers
			paint.setStrokeWidth(tickStrokeWidth);

			paint.setColor(tickColor);
			paint.setAntiAlias(true);
			// Dividing by tickCount + 1 spaces the ticks evenly including both ends: 288 / 10 =
			// 28.8° apart for the loop's eleven positions.
			float tickAngle = sweepAngle / (tickCount + 1);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// Labels sit at 80% of the tick arc's radius, inside the ticks.
			float textRadius = tickArc * 8 / 10;
			for (int i = 0; i <= tickCount + 1; i++) {
				path.reset();

				float tickAngleUnit = startAngle + (i * tickAngle);

				// odd ticks get a wider mark when the tick count is odd
				float angleAdjust = (tickCount %2) == 0 || (i %2) == 0  ? 0.005f : .015f;
				tickArc = radius - (arcInset + innerPadding);

				// The adjustment is in radians and becomes degrees here: 0.005 is about 0.29° and
				// 0.015 about 0.86° on each side of the tick.
				angleAdjust = angleAdjust * degreesPerRadian;
				// Each tick is a short arc spanning the adjustment on both sides of its angle,
				// except that the first does not start before startAngle and the last does not end
				// past endAngle.
				path.addArc(rectFrom(x - tickArc, y - tickArc, x + tickArc, y + tickArc), tickAngleUnit - (i == 0 ? 0 : angleAdjust), (tickAngleUnit + (i == tickCount + 1 ? 0 : angleAdjust)) - (tickAngleUnit - (i == 0 ? 0 : angleAdjust)));
				paint.setStrokeWidth(tickStrokeWidth);

				canvas.drawPath(path, paint);

				// Adding Text Label
				paint.setStrokeWidth(1);
				paint.setTextSize(labelTextSize);
				paint.setTextAlign(Paint.Align.CENTER);
				// The same angle-to-point mapping as the bottom stroke, at textRadius, places
				// label i at 126 + 28.8·i degrees.
				double value = tickAngleUnit / degreesPerRadian;
				float tx = (float) -(textRadius * Math.cos(Math.PI - value)) + x;
				float ty = (float) (textRadius * Math.sin(Math.PI - value)) + y;

				canvas.drawText(getTickLabel(i), tx, ty, paint);
			}

			//draw current value
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(pointerStrokeWidth);
			paint.setStyle(Paint.Style.STROKE);
			path.reset();

			// This local shadows the field and holds the value's sweep: currentValue 25 with range
			// 100 gives 0.25 × 288 = 72°.
			float sweepAngle = ((currentValue - minValue) / range) * this.sweepAngle;
			float arcRadius = radius - pointerInset - (innerPadding * .5f);
			path.addArc(rectFrom(x - arcRadius, y - arcRadius, x + arcRadius, y + arcRadius), startAngle, sweepAngle);
			canvas.drawPath(path, paint);

			//pointer(with thin radius) and hub (with thick radius)
			path.reset();
			// The 1px circle, stroked by hubStrokeWidth, forms the hub, and the lineTo adds the
			// pointer to the same path, so a single stroke with a single shadow draws both.
			path.addCircle(x, y, 1, Path.Direction.CW);
			paint.setStrokeWidth(hubStrokeWidth);

			//point an arrow to target value
			double pointerEnd = ((startAngle + sweepAngle) / degreesPerRadian);
			float pointerX = (float) -(arcRadius * Math.cos(Math.PI - pointerEnd)) + x;
			float pointerY = (float) (arcRadius * Math.sin(Math.PI - pointerEnd)) + y;

			path.lineTo(pointerX, pointerY);

			paint.setColor(Color.RED);
			paint.setShadowLayer(pointerShadowRadius, pointerShadowDx, pointerShadowDy, shadowColor);
			canvas.drawPath(path, paint);

			paint.reset();

		} catch (Exception ignored) {
		}
	}

	public void setCurrentValue(float currentValue) {
		this.currentValue = currentValue;
	}

	public void setHighValues(float highValue) {
		this.highValue = highValue;
	}

	public void setLowValues(float lowValue) {
		this.lowValue = lowValue;
	}

}
