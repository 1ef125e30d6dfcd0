/*
 * Stand-in for the chart library's factory (no registry serves the library).
 */
package org.achartengine;

import android.content.Context;

import chartdata.SeriesDataset;
import chartrender.ChartRenderer;

public class ChartFactory {

    /**
     * The time format is not used: the stand-in draws no labels.
     */
    public static GraphicalView getTimeChartView(Context context, SeriesDataset dataset,
                                                 ChartRenderer renderer, String format) {
        return new GraphicalView(context, dataset, renderer);
    }
}
