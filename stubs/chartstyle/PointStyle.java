/*
 * Stand-in for the chart library's point style (no registry serves the library).
 */
package chartstyle;

public enum PointStyle {
    CIRCLE
}
