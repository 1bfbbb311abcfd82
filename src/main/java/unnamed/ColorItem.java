/*
 * Holds a swatch's colour and whether it is the picked one; ColorAdapter reads both to draw the
 * grid.
 */
package unnamed;

/** A swatch of the text colour grid. */
public class ColorItem {
    private int color;
    private boolean selected;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
