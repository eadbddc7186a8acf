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

    public static int toFixed(int i) {
        return i << 12;
    }

    /**
     * Fixed-point 20.12 multiply. When either operand is a whole number, one shift is enough;
     * otherwise operands are halved, losing precision, until both fit below 2^(31 - i1).
     */
    public static int mul(int i, int j) {
        int k = 0;
        int i1 = 12;
        int j2 = 4095;
        if ((i & j2) == 0) {
            return (i >> i1) * j;
        }
        if ((j & j2) == 0) {
            return i * (j >> i1);
        }
        if ((i < 0 && j > 0) || (i > 0 && j < 0))
            k = 1;
        if (i < 0)
            i = -i;
        if (j < 0)
            j = -j;
        for (int l2 = i <= j ? j : i; l2 >= 1 << 31 - i1; l2 = i <= j ? j : i) {
            i >>= 1;
            j >>= 1;
            j2 >>= 1;
            i1--;
        }

        int i2 = ((i >> i1) * (j >> i1)) << i1;
        // The product is built from integer and fraction parts so no partial product overflows the
        // int range.
        i2 += ((i & j2) * (j & j2)) >> i1;
        i2 += ((i & ~j2) * (j & j2)) >> i1;
        i2 += ((i & j2) * (j & ~j2)) >> i1;
        i2 = i2 << 12 - i1;
        // A negative result here means the magnitude wrapped past the int range.
        if (i2 < 0)
            throw new ArithmeticException("Overflow");
        if (k != 0)
            return -i2;
        else
            return i2;
    }

    /**
     * Fixed-point divide; dividing by 4096 (1.0) returns i unchanged.
     */
    public static int div(int i, int j) {
        int k = 0;
        int i1 = 12;
        if (j == 4096)
            return i;
        if ((j & 4095) == 0)
            return i / (j >> i1);
        if ((i < 0 && j > 0) || (i > 0 && j < 0))
            k = 1;
        if (i < 0)
            i = -i;
        if (j < 0)
            j = -j;
        for (int i2 = i <= j ? j : i; i2 >= 1 << 31 - i1; i2 = i <= j ? j : i) {
            i >>= 1;
            j >>= 1;
            i1--;
        }

        i = (i << i1) / j;
        i = i << 12 - i1;
        if (k != 0)
            return -i;
        else
            return i;
    }

    public static int sin(int i) {
        // 12868 is pi in 20.12 (3.1416 * 4096), so f1 is degrees per radian and the input i is
        // taken in radians.
        int f1 = div(toFixed(180), 12868);
        i = (mul(i, f1)) % toFixed(360);
        if (i < 0)
            i = toFixed(360) + i;
        int j = i;
        // The angle is folded into [-90, 90] degrees so the odd polynomial below applies, then
        // divided by 90 to scale into [-1, 1].
        if (i >= toFixed(90) && i < toFixed(270))
            j = toFixed(180) - i;
        else if (i >= toFixed(270) && i < toFixed(360))
            j = -(toFixed(360) - i);
        j /= 90;
        // odd polynomial approximation on [-90, 90] degrees
        int f2 = mul(j, j);
        int k = (mul(-18, f2) + 326);
        k = (mul(k, f2)) - 2646;
        k = (mul(k, f2)) + 6434;
        k = (mul(k, j));
        return k;
    }

    public static int cos(int i) {
        // cos(x) = sin(pi/2 - x); 6434 is pi/2 in 20.12.
        return sin(6434 - i);
    }
}
