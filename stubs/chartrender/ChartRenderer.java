/*
 * Stand-in for the chart library's chart renderer: the setters store their values; the series
 * renderers match the dataset's series by position.
 */
package chartrender;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the chart-wide settings and one renderer per series, matched to the dataset by index. Each
 * setter only stores its value, and the view reads back just the range and series renderers. So
 * colours, margins, labels, grid, legend, pan and zoom change nothing on screen, unlike the chart
 * library, which applies them when drawing.
 */
public class ChartRenderer {
    private final List<SeriesRenderer> renderers = new ArrayList<>();
    private double[] range;
    private int axesColor;
    private int labelsColor;
    private int marginsColor;
    private int backgroundColor;
    private int[] margins;
    private int xLabelsCount;
    private float xLabelsTextSize;
    private float yLabelsTextSize;
    private float pointSize;
    private boolean showGrid;
    private boolean panEnabled;
    private boolean zoomEnabled;
    private boolean showAxes;
    private boolean showLegend;
    private boolean fitLegend;
    private boolean antialiasing;
    private boolean showXLabels;
    private boolean showYLabels;
    private boolean axesVisible;

    public void addSeriesRenderer(SeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public SeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    /**
     * x min, x max, y min, y max; null until set.
     */
    public double[] getRange() {
        return range;
    }

    public void setRange(double[] range) {
        this.range = range;
    }

    public void setAxesColor(int axesColor) {
        this.axesColor = axesColor;
    }

    public void setLabelsColor(int labelsColor) {
        this.labelsColor = labelsColor;
    }

    public void setMarginsColor(int marginsColor) {
        this.marginsColor = marginsColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setXLabelsCount(int xLabelsCount) {
        this.xLabelsCount = xLabelsCount;
    }

    public void setXLabelsTextSize(float xLabelsTextSize) {
        this.xLabelsTextSize = xLabelsTextSize;
    }

    public void setYLabelsTextSize(float yLabelsTextSize) {
        this.yLabelsTextSize = yLabelsTextSize;
    }

    public void setPointSize(float pointSize) {
        this.pointSize = pointSize;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setPanEnabled(boolean panEnabled) {
        this.panEnabled = panEnabled;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void setShowAxes(boolean showAxes) {
        this.showAxes = showAxes;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public void setFitLegend(boolean fitLegend) {
        this.fitLegend = fitLegend;
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    public void setShowXLabels(boolean showXLabels) {
        this.showXLabels = showXLabels;
    }

    public void setShowYLabels(boolean showYLabels) {
        this.showYLabels = showYLabels;
    }

    public void setAxesVisible(boolean axesVisible) {
        this.axesVisible = axesVisible;
    }
}
