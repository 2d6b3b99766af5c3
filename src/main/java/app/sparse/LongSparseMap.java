/*
 * Maps long keys to values using two parallel arrays kept sorted by key and searched by binary
 * search over the first size slots. Removal only marks a slot with the shared DELETED object and
 * sets needsGc, and gc later slides live entries left and shrinks size. size, keyAt, valueAt and
 * indexOfKey run gc first, so their indexes count live entries only. insert and append reuse a
 * deleted slot or compact only when the arrays are full.
 */
package app.sparse;

public class LongSparseMap<E> implements Cloneable {

    // Marker for removed entries; they are compacted lazily by gc()
    private static final Object DELETED = new Object();
    /**
     * Set once a slot holds DELETED and cleared by gc or clear.
     */
    private boolean needsGc;

    private long[] keys;
    private Object[] values;
    private int size;

    public LongSparseMap() {
        this(10);
    }

    /**
     * A capacity of 0 shares the helper's empty arrays; any other capacity is rounded by
     * idealLongArraySize before allocation.
     */
    public LongSparseMap(int initialCapacity) {
        needsGc = false;
        if (initialCapacity == 0) {
            keys = SparseArrayHelpers.EMPTY_LONGS;
            values = SparseArrayHelpers.EMPTY_OBJECTS;
        } else {
            initialCapacity = SparseArrayHelpers.idealLongArraySize(initialCapacity);
            keys = new long[initialCapacity];
            values = new Object[initialCapacity];
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public LongSparseMap<E> clone() {
        try {
            LongSparseMap<E> clone = (LongSparseMap<E>) super.clone();
            // Both arrays are copied, so inserts and deletes on the clone leave this map
            // unchanged, but the value objects themselves are shared.
            clone.keys = keys.clone();
            clone.values = values.clone();
            return clone;
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
    }

    public E get(long key) {
        return get(key, null);
    }

    @SuppressWarnings("unchecked")
    public E get(long key, E valueIfKeyNotFound) {
        int i = SparseArrayHelpers.binarySearch(keys, size, key);
        // A key that is present but marked DELETED counts as absent.
        if (i < 0 || values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return (E) values[i];
        }
    }

    public void delete(long key) {
        int i = SparseArrayHelpers.binarySearch(keys, size, key);

        if (i >= 0) {
            if (values[i] != DELETED) {
                values[i] = DELETED;
                needsGc = true;
            }
        }
    }

    /**
     * Marks the slot at a raw index without compacting first, so positions reported after the next
     * gc can shift.
     */
    public void removeAt(int index) {
        if (values[index] != DELETED) {
            values[index] = DELETED;
            needsGc = true;
        }
    }

    private void gc() {
        int n = size;
        int o = 0;
        long[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            Object val = values[i];
            if (val != DELETED) {
                // Only entries that move are copied; the vacated slot is nulled so the array no
                // longer references that value.
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }

                o++;
            }
        }
        needsGc = false;
        size = o;
    }

    public void insert(long key, E value) {
        int i = SparseArrayHelpers.binarySearch(keys, size, key);
        if (i >= 0) {
            values[i] = value;
        } else {
            // A negative search result is taken as the complement of the insertion point, so -3
            // becomes index 2.
            i = ~i;
            // A deleted slot at the insertion point can take the key in place without breaking
            // order: with keys 3, 5 (deleted), 9, inserting 4 lands at index 1, giving 3, 4, 9.
            if (i < size && values[i] == DELETED) {
                keys[i] = key;
                values[i] = value;
                return;
            }
            // Compaction runs only when the arrays are full, and the search is repeated because gc
            // moves entries.
            if (needsGc && size >= keys.length) {
                gc();
                i = ~SparseArrayHelpers.binarySearch(keys, size, key);
            }
            if (size >= keys.length) {
                // The arrays grow to idealLongArraySize(size + 1) and are copied in full before
                // the tail shift below.
                int n = SparseArrayHelpers.idealLongArraySize(size + 1);
                long[] nkeys = new long[n];
                Object[] nvalues = new Object[n];
                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);
                keys = nkeys;
                values = nvalues;
            }
            // Moves the tail one slot right to open position i.
            if (size - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, size - i);
                System.arraycopy(values, i, values, i + 1, size - i);
            }
            keys[i] = key;
            values[i] = value;
            size++;
        }
    }

    // Fast path for keys larger than all present ones; falls back to insert otherwise
    public void append(long key, E value) {
        // A key equal to or below the last stored key goes through insert, which keeps order and
        // replaces an existing value.
        if (size != 0 && key <= keys[size - 1]) {
            insert(key, value);
            return;
        }
        if (needsGc && size >= keys.length) {
            gc();
        }
        int pos = size;
        if (pos >= keys.length) {
            int n = SparseArrayHelpers.idealLongArraySize(pos + 1);
            long[] nkeys = new long[n];
            Object[] nvalues = new Object[n];
            System.arraycopy(keys, 0, nkeys, 0, keys.length);
            System.arraycopy(values, 0, nvalues, 0, values.length);
            keys = nkeys;
            values = nvalues;
        }
        keys[pos] = key;
        values[pos] = value;
        size = pos + 1;
    }

    public int size() {
        if (needsGc) {
            gc();
        }

        return size;
    }

    @SuppressWarnings("unchecked")
    public E valueAt(int index) {
        if (needsGc) {
            gc();
        }

        return (E) values[index];
    }

    public int indexOfKey(long key) {
        if (needsGc) {
            gc();
        }
        return SparseArrayHelpers.binarySearch(keys, size, key);
    }

    public long keyAt(int index) {
        if (needsGc) {
            gc();
        }
        return keys[index];
    }

    /**
     * Value slots are nulled to release references; keys are left in place because size 0 hides
     * them.
     */
    public void clear() {
        int n = size;
        Object[] values = this.values;
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }
        size = 0;
        needsGc = false;
    }

    @Override
    public String toString() {
        // size() runs gc first, so the loop and the buffer estimate both use the compacted count.
        if (size() <= 0) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');
        for (int i=0; i<size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            long key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);
            // A map stored as its own value prints a placeholder instead of recursing into
            // toString.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
