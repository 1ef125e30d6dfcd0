/*
 * Holds one slice's fill color and value; PieGraph reads both when drawing.
 */
package charts;

public class PieSlice {
    private int color;
    private float value;

    public int getColor() {
        return color;
    }

    public float getValue() {
        return value;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
