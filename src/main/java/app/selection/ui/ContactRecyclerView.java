package app.selection.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.collection.EmptyCallLogList;
import app.collection.ItemList;
import app.collection.LongSet;
import app.collection.LongSparseSet;
import app.contacts.ui.ItemClickHolder;
import app.dialer.AppSettings;
import app.dialer.ContactInfo;
import app.dialer.ContactSection;
import app.dialer.ObserverAdapter;
import app.recycler.ShapeCache;
import app.recycler.ViewHolderBase;

/**
 * Horizontal grid of contacts whose per-cell selection follows the ItemClickHolder's selected ids.
 */
public final class ContactRecyclerView extends RecyclerView
{
    public final GridAdapter adapter;
    public final GridLayoutManager layoutManager;
    public final ObserverAdapter observer;
    
    public ContactRecyclerView(final Context context) {
        super(context, (AttributeSet)null);
        this.layoutManager = new GridLayoutManager(AppSettings.getStarredLineForContext(context));
        this.setFocusable(false);
        this.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        final Resources resources = this.getResources();
        // Item margin; padding is reduced by it so outer edges match the other dimensions.
        final int dimensionPixelSize = resources.getDimensionPixelSize(2131165309);
        final int verticalPadding = resources.getDimensionPixelSize(2131165310) - dimensionPixelSize;
        final int horizontalPadding = resources.getDimensionPixelSize(2131165281) - dimensionPixelSize;
        this.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        final ThemedActivity themedActivity = (ThemedActivity)this.getContext();
        // One view pool per activity, created on first use and reused by every instance.
        if (themedActivity.quaternaryCache == null) {
            final ShapeCache cache = new ShapeCache();
            // Limit Integer.MAX_VALUE lets the pool keep any number of views of type 0.
            cache.setLimit(0, Integer.MAX_VALUE);
            themedActivity.quaternaryCache = cache;
        }
        this.setRecycledViewPool(themedActivity.quaternaryCache);
        this.setLayoutManager(this.layoutManager);
        this.adapter = new GridAdapter(dimensionPixelSize);
        this.setAdapter(this.adapter);
        this.observer = new ObserverAdapter(10, (RecyclerView)this);
    }
    
    public final androidx.lifecycle.D_2 getObserver() {
        return this.observer;
    }
    
    /**
     * Linear search by contact id; restyles the view only if that item is currently laid out.
     */
    public final void setItemSelected(final ItemList list, final long id, final boolean selected) {
        final Object[] items = list.items;
        final int size = list.size;
        int position = 0;
        while (true) {
            if (position >= size) {
                position = -1;
                break;
            }
            if (id == ((ContactInfo)items[position]).id) {
                break;
            }
            ++position;
        }
        // Id not in the list: nothing to restyle.
        if (position == -1) {
            return;
        }
        // Q returns null for positions without a laid-out holder; those are styled at bind.
        final ViewHolderBase holder = this.Q(position);
        if (holder == null) {
            return;
        }
        holder.rootView.setSelected(selected);
    }
    
    public final void setOnLongItemClickListener(final OnLongItemClickListener listener) {
        this.adapter.listener = listener;
    }
    
    /**
     * Brings the grid selection and the visible cells into line with the listener's selected ids.
     */
    public final void syncSelectionState() {
        final GridAdapter adapter = this.adapter;
        final OnLongItemClickListener listener = adapter.listener;
        if (listener == null) {
            return;
        }
        final LongSparseSet selectedIds = ((ItemClickHolder)listener).adapter.selectedIds;
        final ContactSection section = adapter.section;
        ItemList list;
        if (section != null) {
            list = section.items;
        }
        else {
            list = EmptyCallLogList.EMPTY;
        }
        // An empty source selection means every marked cell is cleared.
        final boolean empty = selectedIds.isEmpty();
        final LongSet selection = adapter.selection;
        if (empty) {
            // Deselect every item still marked in the grid, then clear the set
            final long[] elements = selection.elements;
            final long[] metadata = selection.metadata;
            // metadata holds one control byte per slot, 8 per word, plus a trailing mirror word,
            // so lastGroup is the last real word.
            final int lastGroup = metadata.length - 2;
            if (lastGroup >= 0) {
                int group = 0;
                while (true) {
                    long word = metadata[group];
                    // Skips words whose eight control bytes are all empty or deleted.
                    if ((~word << 7 & word & 0x8080808080808080L) != -9187201950435737472L) {
                        // Evaluates to 7 for the final word, since the last byte is the sentinel,
                        // and 8 otherwise.
                        final int slots = 8 - (~(group - lastGroup) >>> 31);
                        for (int slot = 0; slot < slots; ++slot) {
                            // Control bytes below 128 mark occupied slots.
                            if ((word & 0xFFL) < 128L) {
                                this.setItemSelected(list, elements[(group << 3) + slot], false);
                            }
                            word >>= 8;
                        }
                        if (slots != 8) {
                            break;
                        }
                    }
                    if (group == lastGroup) {
                        break;
                    }
                    ++group;
                }
            }
            selection.clear();
        }
        else {
            boolean changed = false;
            // First pass marks cells newly selected in the source.
            for (int index = selectedIds.size() - 1; index >= 0; --index) {
                final long key = selectedIds.keyAt(index);
                if (!selection.contains(key)) {
                    this.setItemSelected(list, key, true);
                    changed = true;
                }
            }
            final long[] elements = selection.elements;
            final long[] metadata = selection.metadata;
            final int lastGroup = metadata.length - 2;
            if (lastGroup >= 0) {
                int group = 0;
                while (true) {
                    long word = metadata[group];
                    // Second pass clears cells the grid still marks but the source no longer has.
                    if ((~word << 7 & word & 0x8080808080808080L) != -9187201950435737472L) {
                        final int slots = 8 - (~(group - lastGroup) >>> 31);
                        for (int slot = 0; slot < slots; ++slot) {
                            if ((word & 0xFFL) < 128L) {
                                final long key = elements[(group << 3) + slot];
                                if (selectedIds.indexOfKey(key) < 0) {
                                    this.setItemSelected(list, key, false);
                                    changed = true;
                                }
                            }
                            word >>= 8;
                        }
                        if (slots != 8) {
                            break;
                        }
                    }
                    if (group == lastGroup) {
                        break;
                    }
                    ++group;
                }
            }
            // The set is rebuilt only when a cell changed, so unchanged syncs cost no rehashing.
            if (changed) {
                // Rebuild the grid's selection set from the selected ids (open-addressing insert)
                selection.clear();
                int index = selectedIds.size() - 1;
                outer:
                while (index > -1) {
                    final long key = selectedIds.keyAt(index);
                    // Hash is the folded id times a fixed odd constant, mixed with its upper 16
                    // bits; the low 7 bits are the tag, the rest pick the probe start.
                    final int hashBase = (int)(key >>> 32 ^ key) * -862048943;
                    final int hash = hashBase ^ hashBase << 16;
                    final int hashHigh = hash >>> 7;
                    final int hashLow = hash & 0x7F;
                    final int capacity = selection.capacity;
                    int probe = hashHigh & capacity;
                    int probeOffset = 0;
                    while (true) {
                        final long[] probeMeta = selection.metadata;
                        final int probeWordIndex = probe >> 3;
                        final int probeShift = (probe & 7) << 3;
                        // Loads 8 control bytes starting at probe, spanning two words when probe
                        // is not aligned; a shift of 0 takes one word.
                        final long groupWord = probeMeta[probeWordIndex] >>> probeShift | probeMeta[probeWordIndex + 1] << 64 - probeShift & -(long)probeShift >> 63;
                        final long tag = hashLow;
                        final long matchBits = groupWord ^ tag * 72340172838076673L;
                        // Sets the high bit of each byte equal to tag, so every candidate slot is
                        // checked against the key.
                        long matches = matchBits - 72340172838076673L & ~matchBits & 0x8080808080808080L;
                        while (true) {
                            int slotIndex;
                            if (matches != 0L) {
                                slotIndex = probe + (Long.numberOfTrailingZeros(matches) >> 3) & capacity;
                                // A tag hit with another key is cleared from matches and the next
                                // candidate is tried.
                                if (selection.elements[slotIndex] != key) {
                                    matches &= matches - 1L;
                                    continue;
                                }
                            }
                            else {
                                int growthBase = 6;
                                // No empty byte in the group means the key may lie further on, so
                                // probe moves by a growing stride.
                                if ((groupWord & ~groupWord << 6 & 0x8080808080808080L) == 0L) {
                                    probeOffset += 8;
                                    probe = probe + probeOffset & capacity;
                                    break;
                                }
                                slotIndex = selection.findInsertIndex(hashHigh);
                                // Table needs room only when the growth limit is spent and the
                                // chosen slot is not a reusable deleted slot.
                                if (selection.growthLimit == 0 && (selection.metadata[slotIndex >> 3] >> ((slotIndex & 7) << 3) & 0xFFL) != 254L) {
                                    final int currentCapacity = selection.capacity;
                                    // Unsigned compare; rehashes in place when size is at most
                                    // 25/32 of capacity, so space is mostly tombstones.
                                    if (currentCapacity > 8 && Long.compare(selection.size * 32L ^ 0x8000000000000000L,
                                            currentCapacity * 25L ^ 0x8000000000000000L) <= 0) {
                                        // Too many tombstones: rehash in place
                                        final long[] meta = selection.metadata;
                                        final int cap = selection.capacity;
                                        final long[] elems = selection.elements;
                                        final int groupCount = cap + 7 >> 3;
                                        for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                                            final long special = meta[groupIndex] & 0x8080808080808080L;
                                            // Turns deleted bytes into empty and occupied bytes
                                            // into a deleted marker meaning still to be placed.
                                            meta[groupIndex] = ~special + (special >>> 7) & 0xfefefefefefefefeL;
                                        }
                                        final int length = meta.length;
                                        final int lastIndex = length - 2;
                                        // Restores the sentinel byte at the end and refreshes the
                                        // mirror word.
                                        meta[lastIndex] = meta[lastIndex] & 0xffffffffffffffL | 0xff00000000000000L;
                                        meta[length - 1] = meta[0];
                                        int slot = 0;
                                        int emptySlot = -1;
                                        while (slot != cap) {
                                            final int wordIndex = slot >> 3;
                                            final long word = meta[wordIndex];
                                            final int shift = (slot & 7) << 3;
                                            final long control = word >> shift & 0xffL;
                                            // Remembers the last empty slot to use as scratch for
                                            // swaps.
                                            if (control == 128L) {
                                                emptySlot = slot;
                                                slot++;
                                                continue;
                                            }
                                            if (control != 254L) {
                                                slot++;
                                                continue;
                                            }
                                            final long element = elems[slot];
                                            final int elementHashBase = (int)(element ^ element >>> 32) * -862048943;
                                            final int elementHash = elementHashBase << 16 ^ elementHashBase;
                                            final int elementHashHigh = elementHash >>> 7;
                                            final int target = selection.findInsertIndex(elementHashHigh);
                                            final int probeStart = elementHashHigh & cap;
                                            // An element whose new slot is in the same probe group
                                            // stays put and only gets its tag back.
                                            if ((target - probeStart & cap) / 8 == (slot - probeStart & cap) / 8) {
                                                meta[wordIndex] = meta[wordIndex] & ~(255L << shift) | (long)(elementHash & 0x7f) << shift;
                                                meta[meta.length - 1] = meta[0] & 0xffffffffffffffL | 0x8000000000000000L;
                                                slot++;
                                                continue;
                                            }
                                            final int targetWordIndex = target >> 3;
                                            final long targetWord = meta[targetWordIndex];
                                            final int targetShift = (target & 7) << 3;
                                            // Target empty: move the element there and free its
                                            // old slot.
                                            if ((targetWord >> targetShift & 0xffL) == 128L) {
                                                meta[targetWordIndex] = targetWord & ~(255L << targetShift) | (long)(elementHash & 0x7f) << targetShift;
                                                meta[wordIndex] = meta[wordIndex] & ~(255L << shift) | 128L << shift;
                                                elems[target] = elems[slot];
                                                elems[slot] = 0L;
                                                emptySlot = slot;
                                            }
                                            else {
                                                // Target holds an element not yet placed: swap
                                                // through the empty scratch slot and reprocess this
                                                // slot.
                                                meta[targetWordIndex] = targetWord & ~(255L << targetShift) | (long)(elementHash & 0x7f) << targetShift;
                                                if (emptySlot == -1) {
                                                    emptySlot = slot + 1;
                                                    while (true) {
                                                        if (emptySlot >= cap) {
                                                            emptySlot = -1;
                                                            break;
                                                        }
                                                        if ((meta[emptySlot >> 3] >> ((emptySlot & 7) << 3) & 0xffL) == 128L) {
                                                            break;
                                                        }
                                                        emptySlot++;
                                                    }
                                                }
                                                elems[emptySlot] = elems[target];
                                                elems[target] = elems[slot];
                                                elems[slot] = elems[emptySlot];
                                                slot--;
                                            }
                                            meta[meta.length - 1] = meta[0] & 0xffffffffffffffL | 0x8000000000000000L;
                                            slot++;
                                        }
                                        final int newCapacity = selection.capacity;
                                        // Load factor 7/8, except capacity 7 keeps the preset 6.
                                        if (newCapacity != 7) {
                                            growthBase = newCapacity - newCapacity / 8;
                                        }
                                        selection.growthLimit = growthBase - selection.size;
                                    }
                                    else {
                                        // Grow the table and reinsert all elements
                                        final int oldCapacity = selection.capacity;
                                        // Capacities stay of the form 2^n - 1, so capacity works
                                        // as a probe mask.
                                        final int grownCapacity = oldCapacity == 0 ? 6 : oldCapacity * 2 + 1;
                                        final long[] oldMeta = selection.metadata;
                                        final long[] oldElems = selection.elements;
                                        selection.initializeStorage(grownCapacity);
                                        final long[] newMeta = selection.metadata;
                                        final long[] newElems = selection.elements;
                                        final int newCap = selection.capacity;
                                        for (int oldSlot = 0; oldSlot < oldCapacity; oldSlot++) {
                                            if ((oldMeta[oldSlot >> 3] >> ((oldSlot & 7) << 3) & 0xffL) < 128L) {
                                                final long oldElement = oldElems[oldSlot];
                                                final int oldHashBase = (int)(oldElement >>> 32 ^ oldElement) * -862048943;
                                                final int oldHash = oldHashBase << 16 ^ oldHashBase;
                                                final int newSlot = selection.findInsertIndex(oldHash >>> 7);
                                                final int newWordIndex = newSlot >> 3;
                                                final int newShift = (newSlot & 7) << 3;
                                                // Every control write also updates the mirrored copy
                                                // so wrapped group loads see the same byte.
                                                newMeta[(newSlot - 7 & newCap) + (newCap & 7) >> 3] = newMeta[newWordIndex] = newMeta[newWordIndex] & ~(255L << newShift)
                                                        | (long)(oldHash & 0x7f) << newShift;
                                                newElems[newSlot] = oldElement;
                                            }
                                        }
                                    }
                                    // Slot is searched again because the table layout changed.
                                    slotIndex = selection.findInsertIndex(hashHigh);
                                }
                                selection.size++;
                                final int growthLimit = selection.growthLimit;
                                final long[] ctrlMeta = selection.metadata;
                                final int ctrlWordIndex = slotIndex >> 3;
                                final long ctrlWord = ctrlMeta[ctrlWordIndex];
                                final int ctrlShift = (slotIndex & 7) << 3;
                                // Growth limit drops only when an empty slot is consumed, not a
                                // deleted one.
                                selection.growthLimit = growthLimit - ((ctrlWord >> ctrlShift & 0xffL) == 128L ? 1 : 0);
                                final int ctrlCapacity = selection.capacity;
                                ctrlMeta[(slotIndex - 7 & ctrlCapacity) + (ctrlCapacity & 7) >> 3] = ctrlMeta[ctrlWordIndex] = ctrlWord & ~(255L << ctrlShift) | tag << ctrlShift;
                            }
                            selection.elements[slotIndex] = key;
                            --index;
                            continue outer;
                        }
                    }
                }
            }
        }
    }
}
