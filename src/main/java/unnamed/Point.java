/*
 * Holds a coordinate pair, clamping negative inputs to 0.
 */
package unnamed;

public abstract class Point {
    public int x, y;

    public Point(int x, int y) {
        this.x = (x >= 0) ? x : 0;
        this.y = (y >= 0) ? y : 0;
    }
}
