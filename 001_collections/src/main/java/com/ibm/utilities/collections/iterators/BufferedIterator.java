/*
 * Drains the given iterator into an ArrayList during construction, then iterates that snapshot;
 * remove deletes from the buffer, not from the source.
 */
package com.ibm.utilities.collections.iterators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class BufferedIterator<E> extends IdentityIterator<E> {
  private final static <E> Iterator<E> buffer(Collection<E> buffer, Iterator<E> stream) {
    while (stream.hasNext()) {
      buffer.add(stream.next());
    }
    return buffer.iterator();
  }

  public BufferedIterator(Iterator<E> stream) {
    super(buffer(new ArrayList<E>(), stream));
  }
}
