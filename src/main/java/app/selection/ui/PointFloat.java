/*
 * Mutable pair of float coordinates compared by value; ScrollRunnable uses two of them to hold a
 * view's visible and last-drawn ranges.
 */
package app.selection.ui;

public final class PointFloat
{
    public float x;
    public float y;
    
    @Override
    public final boolean equals(final Object o) {
        return o instanceof PointFloat && this.x == ((PointFloat)o).x && this.y == ((PointFloat)o).y;
    }
    
    @Override
    public final int hashCode() {
        return Float.floatToIntBits(this.x) * 31 + Float.floatToIntBits(this.y);
    }
}
