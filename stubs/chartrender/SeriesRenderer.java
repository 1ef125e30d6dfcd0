/*
 * Stand-in for the chart library's per-series renderer: the setters store their values.
 */
package chartrender;

import android.graphics.Color;

import chartstyle.PointStyle;

/**
 * Only colour and stroke width are read back for drawing. Line width, point size, point style,
 * fill and gradient are stored but never shown, unlike the library.
 */
public class SeriesRenderer {
    private int color = Color.BLUE;
    private float strokeWidth = 1;
    private float lineWidth;
    private float pointSize;
    private PointStyle pointStyle;
    private boolean fillPoints;
    private boolean displayBoundingPoints;
    private boolean gradientEnabled;

    public int getColor() {
        return color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setPointSize(float pointSize) {
        this.pointSize = pointSize;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public void setDisplayBoundingPoints(boolean displayBoundingPoints) {
        this.displayBoundingPoints = displayBoundingPoints;
    }

    public void setGradientEnabled(boolean gradientEnabled) {
        this.gradientEnabled = gradientEnabled;
    }
}
