/*
 * Checks the board's rules straight on the level object of a game started once for the whole class
 * and left at its title. The tests call setLevel, collectCluster, collectSame, update and the
 * particle pool directly, and read the fields these change. Each test puts its own bubbles with
 * Phone.put or calls setLevel first, so no test depends on what another left on the board.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The board's rules, on the game's own board while the title shows and the board is idle. */
public class BubbleGameTest {
    /**
     * Shared by every test: Phone.start runs once, and each test sets up the board it needs.
     */
    private static Main game;
    private static BubbleGame level;

    @BeforeClass
    public static void phone() {
        game = Phone.start();
        level = game.level;
    }

    @Test
    public void setLevelStartsAtTheFirstWrapsTheLayoutsAndKeepsTheLastDropEntries() {
        // A negative level number gives level 0's layout and drop values: 20000 ms between drops,
        // 5 bubbles each.
        level.setLevel(-3);
        assertTrue(level.cells[0].active && !level.cells[2].active);
        assertEquals(20000, level.dropInterval);
        assertEquals(5, level.bubblesPerDrop);
        // Level 12 shows the same layout as level 0 again, but with its own faster drops.
        level.setLevel(12);
        assertTrue(level.cells[0].active && !level.cells[2].active);
        assertEquals(0, level.cells[0].color);
        assertEquals(6000, level.dropInterval);
        assertEquals(10, level.bubblesPerDrop);
        level.setLevel(20);
        // Layout 9 starts 1, 2, 2, 3.
        assertEquals(1, level.cells[1].color);
        assertEquals(5000, level.dropInterval);
        assertEquals(11, level.bubblesPerDrop);
        // Rows past a shorter layout are emptied.
        level.setLevel(3);
        assertFalse(level.cells[40].active);
    }

    /**
     * With three columns of 8 cells, cells 3, 11 and 19 lie in one column; while cell 3 holds the
     * group to the top row, collectCluster returns false, and once 3 is gone it gathers 11 and 19
     * and returns true.
     */
    @Test
    public void aGroupJoinedToTheCeilingDoesNotFall() {
        // A column: row 0, row 1 and row 2.
        Phone.put(level, true, 1, 3, 11, 19);
        Vector group = new Vector();
        assertFalse(level.collectCluster(19, group));
        level.cells[3].active = false;
        assertTrue(level.collectCluster(19, group));
        assertEquals(2, group.size());
    }

    @Test
    public void collectSameFollowsOneColourOnly() {
        // Cell 27 sits under 19, so the only way to it from 3 passes through the colour-2 bubble.
        Phone.put(level, true, 1, 3, 11, 27);
        Phone.put(level, false, 2, 19);
        Vector group = new Vector();
        level.collectSame(3, group);
        assertEquals(2, group.size());
        assertFalse(group.contains(level.cells[27]));
    }

    @Test
    public void pickColorPicksOnlyColoursOnTheBoard() {
        Phone.put(level, true, 1, 3, 40);
        Phone.put(level, false, 4, 50);
        boolean[] seen = new boolean[6];
        // Hiding the flying bubble lets each update pick a new nextColor; 40 picks are enough to
        // see both colours on the board and none of the others.
        for (int i = 0; i < 40; i++) {
            level.flying.visible = false;
            level.update(0, new Input());
            seen[level.nextColor] = true;
        }
        assertTrue(seen[1] && seen[4]);
        assertFalse(seen[0] || seen[2] || seen[3] || seen[5]);
    }

    @Test
    public void theParticlePoolGrowsAndReleasingKeepsEachSlotEqualToItsIndex() {
        level.setLevel(0);
        // The count is taken after setLevel, so the change measures only what the 11 takes add.
        int sprites = game.sprites.size();
        Particle[] taken = new Particle[11];
        for (int i = 0; i < 11; i++) {
            taken[i] = level.newParticle();
        }
        // The pool ends at 25 slots while the sprite list gains 15, so taking 11 particles grew
        // the pool by 15 slots, each also added as a sprite.
        assertEquals(25, level.particles.length);
        assertEquals(sprites + 15, game.sprites.size());
        level.releaseParticle(taken[2]);
        level.releaseParticle(taken[5]);
        level.releaseParticle(taken[10]);
        // After 3 of the 11 are released, 8 stay live, and the loop checks that they are packed
        // into slots 0 to 7 with each slot number equal to its index.
        assertEquals(8, level.particleCount);
        for (int i = 0; i < level.particles.length; i++) {
            assertEquals(i, level.particles[i].slot);
            assertEquals(i < 8, level.particles[i].visible);
        }
    }
}
