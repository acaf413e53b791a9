package com.dorlebex.wld.utils;

import java.math.BigDecimal;

/**
 * Sums and products of money done in decimal, so 0.1 + 0.2 gives 0.3 and 12.5 x 2 gives 25.0.
 */
public class CalculateUtils {
    public static double add(double a, double b) {
        // valueOf goes through the double's shortest text, so 0.1 stays 0.1 rather than its exact
        // binary value.
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double mul(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }
}
