package unnamed;

/**
 * Five key flags; filter copies all of them and clears none.
 */
public class Input {
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean fire;

    /**
     * Takes the raw key state into this copy, which the frame reads.
     */
    public void filter(Input raw) {
        // Each flag is copied as it stands, so a key held in raw stays held here.
        up = raw.up;
        down = raw.down;
        left = raw.left;
        right = raw.right;
        fire = raw.fire;
    }
}
