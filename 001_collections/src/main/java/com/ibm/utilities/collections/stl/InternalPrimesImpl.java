package com.ibm.utilities.collections.stl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * This is a simple implemention that gives access to the constant array of all
 * the Integer primes.
 * 
 * The primes array is loaded from a resource file. The file is complete up to
 * some limit and is intended as a cache. A check in binarySearch() verifies if
 * the element is out of bounds.
 */
public class InternalPrimesImpl
{

    /**
     * For each n below MAX_INDEX_CACHE, holds the prime's index if n is prime, else -(insertion
     * point)-1, the same encoding Arrays.binarySearch uses.
     */
    private static final int[] LOOKUP_CACHE;
    private static final int MAX_INDEX;
    /* Direct lookup table for all numbers below this bound */
    private static final int MAX_INDEX_CACHE = 1024;
    public static final int MAX_PRIME;
    private static final int MIN_INDEX;
    private static final int MIN_LOOKUP_INDEX;
    public static final int MIN_PRIME;
    private static final double PRIME_LOWER;
    private static final double PRIME_UPPER;
    /**
     * Declared before the static block, so PRIMES is loaded before the block reads it.
     */
    private static final int[] PRIMES = loadPrimes();
    private static final int UNSIGEND_INT_MASK = 0x7FFFFFFF;

    /**
     * Builds the small-number table, then measures how far real prime indices stray from n/ln(n),
     * so larger lookups can search a narrowed range.
     */
    static
    {
        MIN_INDEX = 0;
        MAX_INDEX = PRIMES.length - 1;
        MIN_PRIME = PRIMES[MIN_INDEX];
        MAX_PRIME = PRIMES[MAX_INDEX];
        LOOKUP_CACHE = new int[MAX_INDEX_CACHE];
        int primeIndex = 0;
        int primeValue = PRIMES[primeIndex];
        for (int i = 0; i < MAX_INDEX_CACHE; i++)
        {
            if (i == primeValue)
            {
                LOOKUP_CACHE[i] = primeIndex;
                primeValue = ++primeIndex < PRIMES.length ? PRIMES[primeIndex] : -1;
            } else
            {
                // Example: with primes 2, 3, 5, slot 4 gets -1-2 = -3, meaning 4 would be inserted
                // at index 2.
                LOOKUP_CACHE[i] = -1 - primeIndex;
            }
        }
        // Index of the first prime at or above MAX_INDEX_CACHE, where table lookups stop and
        // searching starts.
        MIN_LOOKUP_INDEX = primeIndex;
        double minRej = 0;
        double maxRej = 0;
        // PRIME_LOWER and PRIME_UPPER are the smallest and largest ratios of index to n/ln(n) over
        // primes past the table.
        for (int idx = MIN_LOOKUP_INDEX; idx < MAX_INDEX; ++idx)
        {
            final double rej = idx / pi_lower(PRIMES[idx]);
            if (idx == MIN_LOOKUP_INDEX)
            {
                minRej = maxRej = rej;
            } else if (minRej > rej)
            {
                minRej = rej;
            } else if (maxRej < rej)
            {
                maxRej = rej;
            }
        }
        PRIME_LOWER = minRej;
        PRIME_UPPER = maxRej;
    }

    /**
     * This is used to speed up the binarySearch of the prime number table by
     * limiting the range of allowed binarySeraches.
     */
    public static final int binarySearch(int num)
    {
        if (num <= MIN_PRIME)
        {
            // handle lower cases(ignor negatives)
            return MIN_INDEX;
        } else if (num < MAX_INDEX_CACHE)
        {
            return LOOKUP_CACHE[num];
        } else if (num >= MAX_PRIME)
        {
            return MAX_INDEX;
        }
        final double est = pi_lower(num);
        final double floor = Math.floor(PRIME_LOWER * est);
        final double ceil = Math.ceil(PRIME_UPPER * floor);
        // Clamps the estimated range to indices the table search does not already cover.
        final int fromIndex = Math.max(MIN_LOOKUP_INDEX, (int) floor);
        final int toIndex = Math.min(MAX_INDEX, (int) ceil);
        return Arrays.binarySearch(PRIMES, fromIndex, toIndex, num);
    }

    /**
     * Hands out the shared array itself, so a write through it changes every later lookup.
     */
    public static final int[] getPrimes()
    {
        return PRIMES;
    }

    /**
     * Reads one integer per non-empty line of the gzipped resource and sorts them. The file need
     * not be ordered.
     */
    private static final int[] loadPrimes()
    {
        try
        {
            final List<Integer> primes = new ArrayList<Integer>();
            final LineNumberReader reader = new LineNumberReader(new InputStreamReader(new GZIPInputStream(
                    InternalPrimesImpl.class.getResourceAsStream("primes.txt.gz"))));
            for (String line = reader.readLine(); line != null; line = reader.readLine())
            {
                if (!line.isEmpty())
                {
                    primes.add(Integer.valueOf(line));
                }
            }
            reader.close();
            final int[] temp = new int[primes.size()];
            for (int i = 0; i < temp.length; ++i)
            {
                temp[i] = primes.get(i);
            }
            Arrays.sort(temp);
            return temp;
        } catch (final IOException ex)
        {
            // Without the resource the table holds only 2 and 3.
            return new int[]{2, 3};
        }
    }

    /**
     * PI(num)
     * 
     * The number of primes less than of equal to num.
     * 
     * @param num
     * @return -1 if primes are exhaisted otherwise PI(num)
     */
    public static final int pi(int num)
    {
        if (num < 2)
        {
            return 0;
        } else if (num > MAX_PRIME)
        {
            return -1;
        }
        final int index = binarySearch(num);
        return index >= 0 ? index + 1 : -index - 1;
    }

    private static final double pi_lower(final int num)
    {
        return num / Math.log(num);
    }

    public static final int signedMod(final int positiveNum, final int primeMod)
    {
        assert positiveNum >= 0;
        assert primeMod > 0;
        return positiveNum % primeMod;
    }

    /**
     * Clearing the sign bit keeps the result in [0, primeMod). Example: -1 becomes 2147483647
     * before the modulo.
     */
    public static final int unsignedMod(final int anyNum, final int primeMod)
    {
        assert primeMod > 0;
        return (anyNum & UNSIGEND_INT_MASK) % primeMod;
    }
}
