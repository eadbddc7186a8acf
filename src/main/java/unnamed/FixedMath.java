/*
 * Integer fixed-point arithmetic with 12 fraction bits, so 4096 stands for 1.0. mul and div strip
 * the signs, scale large operands down to keep intermediate results inside an int, then restore
 * the sign. sin turns radians into degrees with div and mul, folds the angle into [-90, 90]
 * degrees and evaluates a polynomial; cos shifts its argument and calls sin.
 */
package unnamed;

public abstract class FixedMath {
    // powers of e in 20.12 fixed point
    public static final int powersOfE[] = new int[5];

    static {
        powersOfE[0] = 4096;
        powersOfE[1] = 11134;
        powersOfE[2] = 30266;
        powersOfE[3] = 82270;
        powersOfE[4] = 223636;
    }

    public static final int euler = powersOfE[1];

    public static int toFixed(int value) {
        // Example: 3 becomes 12288; values of 2^19 or more overflow.
        return value << 12;
    }

    /**
     * Fixed-point 20.12 multiply. When either operand is a whole number, one shift is enough;
     * otherwise operands are halved, losing precision, until both fit below 2^(31 - shift).
     */
    public static int mul(int a, int b) {
        int negative = 0;
        int shift = 12;
        int fractionMask = 4095;
        if ((a & fractionMask) == 0) {
            return (a >> shift) * b;
        }
        if ((b & fractionMask) == 0) {
            return a * (b >> shift);
        }
        if ((a < 0 && b > 0) || (a > 0 && b < 0))
            negative = 1;
        if (a < 0)
            a = -a;
        if (b < 0)
            b = -b;
        for (int larger = a <= b ? b : a; larger >= 1 << 31 - shift; larger = a <= b ? b : a) {
            a >>= 1;
            b >>= 1;
            fractionMask >>= 1;
            shift--;
        }

        // Unscaled, 1.5 times 1.5 (6144 each) gives 4096 from the whole parts plus 1024 + 2048 +
        // 2048 from the fraction terms, 9216, which is 2.25.
        int product = ((a >> shift) * (b >> shift)) << shift;
        product += ((a & fractionMask) * (b & fractionMask)) >> shift;
        product += ((a & ~fractionMask) * (b & fractionMask)) >> shift;
        product += ((a & fractionMask) * (b & ~fractionMask)) >> shift;
        product = product << 12 - shift;
        // A sum that wrapped past the int range turns negative and is rejected here.
        if (product < 0)
            throw new ArithmeticException("Overflow");
        if (negative != 0)
            return -product;
        else
            return product;
    }

    /**
     * Fixed-point divide; dividing by 4096 (1.0) returns a unchanged.
     */
    public static int div(int a, int b) {
        int negative = 0;
        int shift = 12;
        if (b == 4096)
            return a;
        if ((b & 4095) == 0)
            return a / (b >> shift);
        if ((a < 0 && b > 0) || (a > 0 && b < 0))
            negative = 1;
        if (a < 0)
            a = -a;
        if (b < 0)
            b = -b;
        // a << shift has to fit in an int, so both operands halve until the larger is below 2^(31
        // - shift).
        for (int larger = a <= b ? b : a; larger >= 1 << 31 - shift; larger = a <= b ? b : a) {
            a >>= 1;
            b >>= 1;
            shift--;
        }

        // div(toFixed(180), 12868) halves once to 368640 and 6434 with shift 11, gives 754974720 /
        // 6434 = 117341, and shifting back by 1 yields 234682, about 57.3.
        a = (a << shift) / b;
        a = a << 12 - shift;
        if (negative != 0)
            return -a;
        else
            return a;
    }

    public static int sin(int angle) {
        // 12868 is pi in 20.12 (3.1416 * 4096), so degreesPerRadian is degrees per radian and the
        // input angle is taken in radians.
        int degreesPerRadian = div(toFixed(180), 12868);
        angle = mul(angle, degreesPerRadian) % toFixed(360);
        if (angle < 0)
            angle = toFixed(360) + angle;
        int folded = angle;
        if (angle >= toFixed(90) && angle < toFixed(270))
            folded = toFixed(180) - angle;
        else if (angle >= toFixed(270) && angle < toFixed(360))
            folded = -(toFixed(360) - angle);
        // Dividing by 90 turns folded degrees into a fraction of a right angle: 90 degrees,
        // 368640, becomes 4096.
        folded /= 90;
        // odd polynomial approximation on [-90, 90] degrees
        int squared = mul(folded, folded);
        int result = mul(-18, squared) + 326;
        result = mul(result, squared) - 2646;
        result = mul(result, squared) + 6434;
        result = mul(result, folded);
        return result;
    }

    public static int cos(int angle) {
        // 6434 is half of 12868, pi/2, so this computes sin(pi/2 - angle).
        return sin(6434 - angle);
    }
}
