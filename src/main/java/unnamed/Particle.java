package unnamed;

public class Particle extends Sprite {
    public int velocityX;
    public int velocityY;
    public int x;
    public int y;
    public int slot;

    /**
     * Starts hidden; the slot value is stored as given and not checked.
     */
    public Particle(int i) {
        slot = i;
        super.visible = false;
    }

    /**
     * Position moves by velocity times i, which is the elapsed step count, and is then passed on
     * to the layer.
     */
    public void update(int i, BubbleGame gameLayer) {
        // With i of 3 and velocityX of 2, x moves by 6. Nothing bounds the position before it goes
        // to the layer.
        x += velocityX * i;
        y += velocityY * i;
        gameLayer.setPosition(this, x, y);
    }
}
