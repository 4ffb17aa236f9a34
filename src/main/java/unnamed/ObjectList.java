/*
 * Keeps a growable array of objects. add ensures room and appends, removeAt shifts later elements
 * left, and clear nulls the used slots so the array keeps no old references.
 */
package unnamed;

public final class ObjectList {
	private Object[] elementData;
	private int elementCount;
	private int capacityIncrement;

	public ObjectList() {
		// Starts with 8 slots and an increment of 0.
		this(8, 0);
	}

	public ObjectList(int initialCapacity, int growBy) {
		if (initialCapacity < 0)
			throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
		elementData = new Object[initialCapacity];
		capacityIncrement = growBy;
	}

	public int size() {
		return elementCount;
	}

	public boolean isEmpty() {
		if (elementCount == 0)
			return true;
		else
			return false;
	}

	public void add(Object obj) {
		ensureCapacity(elementCount + 1);
		elementData[elementCount++] = obj;
	}

	public Object removeAt(int idx) {
		checkIndex(idx);
		Object result = elementData[idx];
		shiftOut(idx);
		return result;
	}

	public void clear() {
		for (int i = 0; i < elementCount; i++)
			elementData[i] = null;
		elementCount = 0;
	}

	public void ensureCapacity(int minCapacity) {
		int old = elementData.length;
		if (minCapacity > old) {
			Object[] prev = elementData;
			// A positive increment grows the array by that amount. Otherwise old >> 1 is below the
			// minCapacity that triggered growth, so the new length is exactly minCapacity; a full
			// array of 8 grows to 9.
			int next = capacityIncrement > 0 ? old + capacityIncrement : old >> 1;
			if (next < minCapacity)
				next = minCapacity;
			elementData = new Object[next];
			System.arraycopy(prev, 0, elementData, 0, elementCount);
		}
	}

	private void checkIndex(int idx) {
		if (idx < 0 || idx >= elementCount)
			throw new IndexOutOfBoundsException("Index: " + idx + ", Size: " + elementCount);
	}

	private void shiftOut(int idx) {
		int remaining = elementCount - idx - 1;
		if (remaining > 0) {
			System.arraycopy(elementData, idx + 1, elementData, idx, remaining);
		}
		elementCount--;
		// Nulling the vacated last slot removes the duplicate reference left behind by the shift.
		elementData[elementCount] = null;
	}
}
