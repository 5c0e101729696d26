/*
 * Keeps a growable byte sequence in a backing array whose capacity may exceed the logical length,
 * so only the first length bytes count. Every append goes through insert at the end, and every
 * insert goes through the three-argument insert, which grows the array, shifts the tail right and
 * writes the new bytes. Removal by clear shifts the tail left, copy overwrites in place, and find
 * does a plain forward scan. getBytes and toString work on copies trimmed to the length.
 */
package com.galnodor.ota.sdk.util;

public class ByteBuffer {

	byte[] buffer = null;

	/**
	 * Number of valid bytes; it stays at most buffer.length, and positions from length onward are
	 * spare capacity.
	 */
	int length = 0;

	/**
	 * The argument is only the initial capacity; the buffer starts empty with length 0.
	 */
	public ByteBuffer(int length) {
		buffer = new byte[length];
	}

	/**
	 * Wraps the given array without copying it, so writes through this object are seen in the
	 * caller's array until a grow replaces it.
	 */
	public ByteBuffer(byte[] buffer) {
		this.buffer = buffer;
		this.length = buffer.length;
	}

	public ByteBuffer() {
		this(16);
	}

	public ByteBuffer append(byte e) {
		return insert(length, e);
	}

	public ByteBuffer append(byte[] e) {
		return insert(length, e);
	}

	public ByteBuffer append(ByteBuffer other) {
		return insert(length, other);
	}

	void ensureCapacity(int needLength) {
		if (needLength > buffer.length) {
			// Grows to twice the old capacity plus 2, or to the needed size if that is larger; for
			// example capacity 16 needing 20 becomes 34, while needing 40 becomes 40.
			int newSize = (buffer.length << 1) + 2;
			if (needLength > newSize)
				newSize = needLength;
			byte[] newArray = new byte[newSize];
			// Only the length valid bytes are carried over; spare capacity in the old array is
			// dropped.
			System.arraycopy(buffer, 0, newArray, 0, length);
			buffer = newArray;
		}
	}

	public ByteBuffer insert(int index, byte[] es, int et_len)
			throws IndexOutOfBoundsException {
		if (index > length || index < 0)
			throw new IndexOutOfBoundsException();
		ensureCapacity(length + et_len);
		// The tail moves right first to open a gap of et_len bytes, and System.arraycopy handles
		// the overlapping ranges; doing this after the write would overwrite the inserted bytes.
		System.arraycopy(buffer, index, buffer, index + et_len, length - index);
		System.arraycopy(es, 0, buffer, index, et_len);
		length += et_len;
		return this;
	}

	public ByteBuffer insert(int index, byte e) throws IndexOutOfBoundsException {
		byte[] b = new byte[] { e };
		return insert(index, b, 1);
	}

	public ByteBuffer insert(int index, byte[] es)
			throws IndexOutOfBoundsException {
		return insert(index, es, es.length);
	}

	public ByteBuffer insert(int index, ByteBuffer other)
			throws IndexOutOfBoundsException {
		return insert(index, other.buffer, other.length);
	}

	public int length() {
		return length;
	}

	public byte getByteAt(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index >= length)
			throw new IndexOutOfBoundsException();
		return buffer[index];
	}

	/**
	 * Removes len bytes from start_index by shifting the tail left; for example with length 10,
	 * clear(2, 3) moves bytes 5..9 down to 2..6 and leaves length 7.
	 */
	public ByteBuffer clear(int start_index, int len)
			throws IndexOutOfBoundsException {
		if (start_index < 0 || len < 0 || start_index + len > length)
			throw new IndexOutOfBoundsException();
		System.arraycopy(buffer, start_index + len, buffer, start_index,
				length - start_index - len);
		length -= len;
		return this;
	}

	/**
	 * Overwrites bytes in place without changing length, so all of en must fit inside the current
	 * length.
	 */
	public ByteBuffer copy(int start_index, byte[] en) {
		if (start_index < 0 || en.length + start_index > length)
			throw new IndexOutOfBoundsException();
		System.arraycopy(en, 0, buffer, start_index, en.length);
		return this;
	}

	/**
	 * Returns the first index at or after fromindex where to_find matches within the first s_len
	 * bytes, or -1; an empty to_find matches at fromindex whenever fromindex is at most s_len.
	 */
	public static int find(byte[] source, int s_len, byte[] to_find,
			int fromindex) {
		for (int i = fromindex; i + to_find.length <= s_len; i++) {
			int j = 0;
			for (j = 0; j < to_find.length; j++) {
				if (source[i + j] != to_find[j])
					break;
			}
			if (j == to_find.length)
				return i;
		}
		return -1;
	}

	public static int find(byte[] source, byte[] to_find, int fromindex) {
		return find(source, source.length, to_find, fromindex);
	}

	public int find(byte[] to_find, int fromindex) {
		return find(buffer, length, to_find, fromindex);
	}

	public byte[] getBytes() {
		byte[] result = new byte[length];
		System.arraycopy(buffer, 0, result, 0, length);
		return result;
	}

	public byte[] getBytes(int start, int len) {
		byte[] result = new byte[len];
		System.arraycopy(buffer, start, result, 0, len);
		return result;
	}

	@Override
	public String toString() {
		return HexString.hexifyByteArray(getBytes());
	}
}
