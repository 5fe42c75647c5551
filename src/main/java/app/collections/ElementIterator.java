package app.collections;

import androidx.emoji2.text.flatbuffer.Utf8;

import java.nio.ByteBuffer;

/**
 * The table part of emoji2's flatbuffer reader: reads an entry (short) of the table's vtable, which
 * starts at vtableStart in buffer.
 */
public abstract class ElementIterator {
  public int position;
  public int vtableStart;
  public int vtableSize;
  public Object buffer;

  public ElementIterator() {
    // Makes sure the shared UTF-8 codec exists (created on first use).
    Utf8.getDefault();
  }

  // Leaves the shared UTF-8 codec untouched.
  public ElementIterator(int unused) {}

  public int readShortAt(int offset) {
    // Offsets at or beyond vtableSize read as 0; the read is relative to vtableStart in the
    // buffer.
    return offset < vtableSize ? ((ByteBuffer)buffer).getShort(vtableStart + offset) : 0;
  }
}
