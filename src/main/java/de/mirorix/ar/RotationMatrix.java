/*
 * Nine floats guarded by the object's own lock, with set, copy-out, in-place multiply and in-place
 * inverse. multiply and invert compute into the scratch array temp and copy back only at the end.
 * This way the input values stay intact while every element is being computed.
 */
package de.mirorix.ar;

/**
 * A 3x3 rotation matrix, row-major.
 */
public class RotationMatrix {

	private final float[] values = new float[9];
	/**
	 * Scratch space for multiply and invert, touched only while the lock is held.
	 */
	private final float[] temp = new float[9];

	public RotationMatrix() {
		setIdentity();
	}

	public synchronized void set(float a1, float a2, float a3, float b1, float b2, float b3, float c1, float c2, float c3) {
		values[0] = a1;
		values[1] = a2;
		values[2] = a3;
		values[3] = b1;
		values[4] = b2;
		values[5] = b3;
		values[6] = c1;
		values[7] = c2;
		values[8] = c3;
	}

	public synchronized void setIdentity() {
		set(1, 0, 0, 0, 1, 0, 0, 0, 1);
	}

	/** Copies the nine values (row-major) into the given array. */
	public synchronized void getValues(float[] target) {
		System.arraycopy(values, 0, target, 0, 9);
	}

	/** this = this * rhs */
	public synchronized void multiply(RotationMatrix rhs) {
		// Copied through rhs's lock before any element changes. rhs may be this matrix, since the
		// lock is reentrant.
		float[] r = new float[9];
		rhs.getValues(r);
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				// Example: row 0, col 1 is values[0]*r[1] + values[1]*r[4] + values[2]*r[7], the
				// first row times the second column.
				temp[row * 3 + col] = values[row * 3] * r[col] + values[row * 3 + 1] * r[3 + col] + values[row * 3 + 2] * r[6 + col];
			}
		}
		System.arraycopy(temp, 0, values, 0, 9);
	}

	/** Inverts the matrix in place (through its adjugate); a singular matrix is left unchanged. */
	public synchronized void invert() {
		float[] m = values;
		// Cofactor expansion along the first row.
		float det = m[0] * (m[4] * m[8] - m[5] * m[7])
				- m[1] * (m[3] * m[8] - m[5] * m[6])
				+ m[2] * (m[3] * m[7] - m[4] * m[6]);
		// Only an exact zero counts as singular; a nearly singular matrix is still inverted.
		if (det == 0) {
			return;
		}
		// Each entry is the cofactor at the transposed position divided by det. For a pure
		// rotation det is 1, so the result equals the transpose.
		temp[0] = (m[4] * m[8] - m[5] * m[7]) / det;
		temp[1] = (m[2] * m[7] - m[1] * m[8]) / det;
		temp[2] = (m[1] * m[5] - m[2] * m[4]) / det;
		temp[3] = (m[5] * m[6] - m[3] * m[8]) / det;
		temp[4] = (m[0] * m[8] - m[2] * m[6]) / det;
		temp[5] = (m[2] * m[3] - m[0] * m[5]) / det;
		temp[6] = (m[3] * m[7] - m[4] * m[6]) / det;
		temp[7] = (m[1] * m[6] - m[0] * m[7]) / det;
		temp[8] = (m[0] * m[4] - m[1] * m[3]) / det;
		System.arraycopy(temp, 0, values, 0, 9);
	}
}
