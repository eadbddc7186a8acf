/*
 * Grid cell with its coordinates; created inactive, unflagged, with color 0.
 */
package unnamed;

public class Cell {
    public int x;
    public int y;
    public boolean active;
    public boolean flagged;
    public int color;

    public Cell(int x, int y) {
        this.x = x;
        this.y = y;
        active = false;
        color = 0;
    }
}
