/*
 * Pearson chi-squared sum of observed counts x against one expected count r per bucket: x = {3, 5}
 * and r = 4 give 1/4 + 1/4 = 0.5.
 */
package com.ibm.utilities.collections;

public class Statistics {

    public static final double chisq(int[] x, double r) {
        double chi2 = 0;
        for (int i: x) {
            chi2 += ((i - r) * (i - r) / r);
        }
        return chi2;
    }
}
