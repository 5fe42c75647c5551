package app.collections;

import app.common.ObjectPool;
import app.store.SparseStore;

import java.nio.ByteBuffer;
import java.util.ConcurrentModificationException;

public abstract class ElementIterator {
  public int index;
  public int lastReturned;
  public int expectedModCount;
  public Object owner;

  public ElementIterator() {
    if (ObjectPool.sharedPool == null) {
      ObjectPool.sharedPool = new ObjectPool(12);
    }
  }

  // Leaves the shared pool untouched.
  public ElementIterator(int i) {}

  public int readShortAt(int offset) {
    // Offsets at or beyond expectedModCount read as 0; the read is relative to lastReturned in the
    // buffer held by owner.
    return offset < expectedModCount ? ((ByteBuffer)owner).getShort(lastReturned + offset) : 0;
  }

  public void checkForComodification() {
    if (((SparseStore)owner).modCount != expectedModCount) {
      throw new ConcurrentModificationException();
    }
  }

  /**
   * Skips slots holding a negative value, stopping at the first non-negative slot or at size, so
   * index never passes size.
   */
  public void advanceToValid() {
    while (true) {
      int pos = index;
      SparseStore iterable = (SparseStore)owner;
      if (pos >= iterable.size || iterable.slots[pos] >= 0) {
        break;
      }
      index++;
    }
  }

  public boolean hasNext() {
    return index < ((SparseStore)owner).size;
  }

  public void remove() {
    checkForComodification();
    SparseStore iterable = (SparseStore)owner;
    int idx = lastReturned;
    // A value of -1 means next() has not run since the last removal, so a second remove() in a row
    // is rejected.
    if (idx == -1) {
      throw new IllegalStateException("Call next() before removing element from the iterator.");
    }
    iterable.prepareForEdit();
    iterable.removeAt(idx);
    lastReturned = -1;
    // Resyncs after our own edit so the next check does not throw for a change this iterator made.
    expectedModCount = iterable.modCount;
  }
}
