package unnamed;

public class Cell {
    public int first;
    public int second;
    public boolean active;
    public boolean flagged;
    public int count;

    /**
     * Flagged keeps its default of false.
     */
    public Cell(int i, int j) {
        first = i;
        second = j;
        active = false;
        count = 0;
    }
}
