/*
 * Shared static pseudo-random generator; each new instance reseeds it from the clock.
 */
package unnamed;

public class RandomGen {

  public static int seed;

  public RandomGen() {
    seed = (int) System.currentTimeMillis();
  }

  public static int nextRandom() {
    seed = seed * 0xAB % 0x763D + 1;
    return seed & 0x7FFFFFFF;
  }

}
