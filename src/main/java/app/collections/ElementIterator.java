package app.collections;

import androidx.emoji2.text.flatbuffer.Utf8;

import java.nio.ByteBuffer;

/**
 * The table part of emoji2's flatbuffer reader: reads a vtable entry (short) of the table that
 * starts at lastReturned in the buffer held by owner.
 */
public abstract class ElementIterator {
  public int index;
  public int lastReturned;
  public int expectedModCount;
  public Object owner;

  public ElementIterator() {
    // Makes sure the shared UTF-8 codec exists (created on first use).
    Utf8.getDefault();
  }

  // Leaves the shared UTF-8 codec untouched.
  public ElementIterator(int i) {}

  public int readShortAt(int offset) {
    // Offsets at or beyond expectedModCount read as 0; the read is relative to lastReturned in the
    // buffer held by owner.
    return offset < expectedModCount ? ((ByteBuffer)owner).getShort(lastReturned + offset) : 0;
  }
}
