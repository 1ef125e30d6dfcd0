/*
 * Stand-in for the chart library's chart view: draws each series as a line in its renderer's
 * colour, scaled into the range given by the renderer's setRange. No axes, labels or legend.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import chartdata.Series;
import chartdata.SeriesDataset;
import chartrender.ChartRenderer;
import chartrender.SeriesRenderer;

/**
 * Joins each pair of consecutive points with a line, scaling x from range[0]–range[1] across the
 * width and y from range[2]–range[3] up the height. A null range or a zero span draws nothing.
 */
public class GraphicalView extends View {
    private final SeriesDataset dataset;
    private final ChartRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, SeriesDataset dataset, ChartRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        setMinimumHeight(200);
    }

    public SeriesDataset getDataset() {
        return dataset;
    }

    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double[] range = renderer.getRange();
        if (range == null || range[1] == range[0] || range[3] == range[2]) {
            return;
        }
        float w = getWidth();
        float h = getHeight();
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            Series series = dataset.getSeriesAt(s);
            SeriesRenderer r = renderer.getSeriesRendererAt(s);
            paint.setColor(r.getColor());
            paint.setStrokeWidth(r.getStrokeWidth());
            for (int i = 1; i < series.getItemCount(); i++) {
                canvas.drawLine(
                        (float) ((series.getX(i - 1) - range[0]) / (range[1] - range[0]) * w),
                        (float) ((range[3] - series.getY(i - 1)) / (range[3] - range[2]) * h),
                        (float) ((series.getX(i) - range[0]) / (range[1] - range[0]) * w),
                        (float) ((range[3] - series.getY(i)) / (range[3] - range[2]) * h),
                        paint);
            }
        }
    }
}
