/*
 * Stand-in for the chart library's time series: a titled list of (time, value) points.
 */
package chartdata;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Series {
    private final String title;
    private final List<double[]> points = new ArrayList<>();

    public Series(String title) {
        this.title = title;
    }

    public synchronized void add(Date x, double y) {
        points.add(new double[]{x.getTime(), y});
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }
}
