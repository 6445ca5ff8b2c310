/*
 * Fills and clears Object array ranges, and supplies operators that pick one element out of an
 * array. Each range fill first seeds the start of the range, either with one object or with the
 * head of a template array. It then calls the private fill, which copies the filled prefix forward
 * so each pass can double the copied block. Clearing is a template fill from a shared array of
 * nulls, and a null fill object turns into a clear.
 */
package com.ibm.utilities.collections;

import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

public class Arrays {
    /**
     * Maps an array to its element at a fixed index, or to null when the array is null or too
     * short; index 2 on a two-element array gives null.
     */
    private static final class OneOfOperator<T> implements Functional.UnaryOperator<T[], T> {
        private final int index;

        private OneOfOperator(int index) {
            super();
            this.index = index;
        }

        @Override
        public T unFct(T[] element) throws StlException {
            T result = null;
            if (element != null && element.length > this.index) {
                result = element[this.index];
            }
            return result;
        }
    }

    private static final OneOfOperator FIRST_OF_OPERATOR = new OneOfOperator(0);
    /**
     * Never written to, so it stays all null; clear copies at most 256 entries from it per block.
     */
    private static final Object[] NULL_TEMPLATE = new Object[256];

    /**
     * C-style operation clearing the <b>src</b>.
     */
    public static final void clear(Object[] src) {
        assert src != null;
        clear(src, 0, src.length);
    }

    /**
     * clears the fragment of the <b>src</b>.
     * 
     * @param src
     *            source
     * @param start
     *            starting index
     * @param end
     *            ending index
     */
    public static final void clear(Object[] src, int start, int end) {
        assert src != null;
        fill(src, start, end, NULL_TEMPLATE);
    }

    /**
     * C-style operation checking if the array is not null AND its length > 0.
     * 
     * @return true if arr is filled
     */
    public static final boolean isFilled(Object[] arr) {
        return (arr == null) ? false : (arr.length > 0);
    }

    public static final Object[] create(int size, Object obj) {
        assert size >= 0;
        Object[] arr = new Object[size];
        fill(arr, obj);
        return arr;
    }

    private static final void fill(Object[] dst, int start, int mid, int end) {
        assert start < mid;
        assert mid <= end;
        int srcIdx = start;
        int destIdx = mid;
        while (destIdx < end) {
            // Each copy takes the smaller of the gap left and the filled prefix; for start 0, mid
            // 1 and end 5 the passes copy 1, 2 and then 1 entries.
            int newLength = Math.min(end - destIdx, destIdx - srcIdx);
            System.arraycopy(dst, srcIdx, dst, destIdx, newLength);
            destIdx += newLength;
        }
    }

    public static final void fill(Object[] dst, int start, int end, Object obj) {
        assert dst != null;
        if (obj == null) {
            clear(dst, start, end);
        } else {
            if (end > start) {
                dst[start] = obj;
                fill(dst, start, start + 1, end);
            }
        }
    }

    public static final void fill(Object[] dst, int start, int end, Object[] templ) {
        assert dst != null;
        assert templ != null;
        assert templ.length > 0;
        if (end > start) {
            // Only the part of the template that fits the range is copied, then repeated; clearing
            // 600 entries copies 256 nulls, then 256, then 88.
            final int trueLength = Math.min(end - start, templ.length);
            System.arraycopy(templ, 0, dst, start, trueLength);
            fill(dst, start, start + trueLength, end);
        }
    }

    public static final void fill(Object[] dst, Object obj) {
        assert dst != null;
        fill(dst, 0, dst.length, obj);
    }

    public static final void fill(Object[] dst, Object[] templ) {
        assert dst != null;
        assert templ != null;
        assert templ.length > 0;
        fill(dst, 0, dst.length, templ);
    }

    public static final <T> Functional.UnaryOperator<T[], T> first() {
        // One shared raw instance serves every element type, since it keeps only the index.
        return (Functional.UnaryOperator<T[], T>) FIRST_OF_OPERATOR;
    }

    public static final <T> Functional.UnaryOperator<T[], T> get(int idx) {
        return new OneOfOperator<T>(idx);
    }
}
