/*
 * Stand-in for the chart library's dataset: the series in the order they were added.
 */
package chartdata;

import java.util.ArrayList;
import java.util.List;

public class SeriesDataset {
    private final List<Series> series = new ArrayList<>();

    public void addSeries(Series s) {
        series.add(s);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public Series getSeriesAt(int index) {
        return series.get(index);
    }
}
