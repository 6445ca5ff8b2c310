/*
 * Growable array-backed LIFO stack with direct slot access by index; the element at size() - 1 is
 * the top. push grows a full buffer to twice its length plus one, and pop clears the vacated slot.
 */
package com.ibm.utilities.collections;

import com.ibm.utilities.collections.stl.Algorithm;

import java.util.Collection;

public final class Stack<E> {

    private static final int DEFAULT_SIZE = 16;

    private E[] buffer;
    private int count;

    public Stack() {
        this(DEFAULT_SIZE);
    }

    @SuppressWarnings("unchecked")
    public Stack(int size) {
        buffer = (E[]) new Object[size];
        count = 0;
    }

    public void clear() {
        if (count > 0) Arrays.clear(buffer, 0, count);
        count = 0;
    }

    public E dup() {
        return push(peek());
    }

    /**
     * i is bounded only by the buffer length, not by count, so callers keep it below size().
     */
    public E get(int i) {
        return buffer[i];
    }

    public void set(int i, E e) {
        buffer[i] = e;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    /**
     * Needs a non-empty stack; on empty, index -1 throws ArrayIndexOutOfBoundsException.
     */
    public E peek() {
        return buffer[count - 1];
    }

    /**
     * Nulls the vacated slot so the buffer no longer references the popped element.
     */
    public E pop() {
        final E e = buffer[--count];
        buffer[count] = null;
        return e;
    }

    /**
     * Discards the top and returns the new top, so the stack must hold at least two elements.
     */
    public E popPeek() {
        buffer[--count] = null;
        return buffer[count - 1];
    }

    @SuppressWarnings("unchecked")
    public E push(E e) {
        // A full buffer grows to 2n + 1: a default stack of 16 becomes 33 slots on the 17th push.
        if (count >= buffer.length) {
            final Object[] tmp = new Object[buffer.length * 2 + 1];
            System.arraycopy(buffer, 0, tmp, 0, count);
            buffer = (E[]) tmp;
        }
        buffer[count++] = e;
        return e;
    }

    @SuppressWarnings("unchecked")
    public void pushAll(Collection<? extends E> c) {
        // New length adds the incoming count to twice the old length: length 16, count 10 and 6
        // new elements give 38 slots.
        if (buffer.length - count <= c.size()) {
            final Object[] tmp = new Object[buffer.length * 2 + c.size()];
            System.arraycopy(buffer, 0, tmp, 0, count);
            buffer = (E[]) tmp;
        }
        for (E e : c) buffer[count++] = e;
    }

    @SuppressWarnings("unchecked")
    public void pushAll(Stack<? extends E> s) {
        if (buffer.length - count <= s.size()) {
            final Object[] tmp = new Object[buffer.length * 2 + s.size()];
            System.arraycopy(buffer, 0, tmp, 0, count);
            buffer = (E[]) tmp;
        }
        // Copies the live prefix of s in one step without iterating; s itself is left unchanged.
        System.arraycopy(s.buffer, 0, buffer, count, s.size());
        count += s.size();
    }

    public void replace(E e) {
        buffer[count - 1] = e;
    }

    /**
     * Reverses only the live range 0 to count, so the old bottom becomes the top.
     */
    public void reverse() {
        Algorithm.reverse(buffer, 0, count);
    }

    public int size() {
        return count;
    }

    @Override
    public String toString() {
        return "Stack [" + size() + ']';
    }
}
