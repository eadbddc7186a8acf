/*
 * Checks the 20.12 fixed-point helpers, where 4096 stands for 1, on whole numbers, fractions,
 * signs and overflow.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedMathTest {
    /**
     * 1.5 × 4096 and 2.5 × 4096.
     */
    private static final int ONE_AND_A_HALF = 6144;
    private static final int TWO_AND_A_HALF = 10240;

    @Test
    public void mulTakesWholeAndFractionalOperandsWithTheirSigns() {
        assertEquals(6 << 12, FixedMath.mul(2 << 12, 3 << 12));
        // 1.5 × 2.5 = 3.75, and 3.75 × 4096 = 15360.
        assertEquals(15360, FixedMath.mul(ONE_AND_A_HALF, TWO_AND_A_HALF));
        assertEquals(-15360, FixedMath.mul(-ONE_AND_A_HALF, TWO_AND_A_HALF));
        assertEquals(-15360, FixedMath.mul(ONE_AND_A_HALF, -TWO_AND_A_HALF));
    }

    @Test(expected = ArithmeticException.class)
    public void mulPastTheIntRangeThrows() {
        // Each operand is about 1000.5, and the product of about 1001000 does not fit in the 20
        // whole-number bits of an int.
        FixedMath.mul(1000 << 12 | 2048, 1000 << 12 | 2048);
    }

    @Test
    public void divTakesWholeAndFractionalDivisorsWithTheirSigns() {
        // Dividing by 4096, which is 1.0, gives back the dividend unchanged.
        assertEquals(12345, FixedMath.div(12345, 4096));
        assertEquals(ONE_AND_A_HALF, FixedMath.div(12288, 2 << 12));
        assertEquals(TWO_AND_A_HALF, FixedMath.div(15360, ONE_AND_A_HALF));
        assertEquals(-TWO_AND_A_HALF, FixedMath.div(-15360, ONE_AND_A_HALF));
    }

    @Test
    public void sinAndCosAtKnownAngles() {
        // 6434 is pi/2 and 12868 is pi in 20.12.
        assertEquals(0, FixedMath.sin(0));
        assertEquals(4096, FixedMath.sin(6434));
        assertEquals(0, FixedMath.sin(12868));
        assertEquals(-4096, FixedMath.sin(-6434));
        assertEquals(4096, FixedMath.cos(0));
    }
}
