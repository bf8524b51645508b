package de.mirorix.ar;

/**
 * Class representing a 3D vector in cartesian coordinates.
 */
public class Vector3f {
    /**
     * Scratch buffer for rotateBy. It is reused under the object lock so rotations allocate
     * nothing.
     */
    private final float[] matrix = new float[9];

    private volatile float x = 0.0F;
    private volatile float y = 0.0F;
    private volatile float z = 0.0F;

    /**
     * Constructor
     *
     * @param x x coordinate of vector
     * @param y y coordinate of vector
     * @param z z coordinate of vector
     */
    public Vector3f(float x, float y, float z) {
        this.setXyz(x, y, z);
    }

    /**
     * Constructor, generates a 3 dimensional vector.
     */
    public Vector3f() {
        this(0.0F, 0.0F, 0.0F);
    }

    public synchronized float getY() {
        return this.y;
    }

    /**
     * get data
     *
     * @param lhs array of values x,y,z
     */
    public synchronized void copyTo(float[] lhs) {
        // The array length must be exactly 3. Longer arrays are rejected, not partly filled.
        if (lhs == null || lhs.length != 3)
            throw new IllegalArgumentException("get() array must be non-NULL and size of 3");
        lhs[0] = this.x;
        lhs[1] = this.y;
        lhs[2] = this.z;
    }

    /**
     * set data from vector
     *
     * @param rhs vector to read from
     */
    public void setVector(Vector3f rhs) {
        // A null argument is a no-op.
        if (rhs != null) {
            this.setXyz(rhs.x, rhs.y, rhs.z);
        }
    }

    /**
     * set data from array
     *
     * @param rhs Array of x, y, z
     */
    public void setFrom(float[] rhs) {
        if (rhs == null || rhs.length != 3)
            throw new IllegalArgumentException("get() array must be non-NULL and size of 3");
        this.setXyz(rhs[0], rhs[1], rhs[2]);
    }

    /**
     * set data
     *
     * @param x x coordinate of vector
     * @param y y coordinate of vector
     * @param z z coordinate of vector
     */
    public synchronized void setXyz(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public synchronized boolean equals(Object o) {
        boolean result = false;
        if (o != null) {
            Vector3f vec = (Vector3f) o;
            // Exact float comparison, so 0.0 equals -0.0 and a NaN component never compares equal.
            if (vec.x == this.x && vec.y == this.y && vec.z == this.z) {
                result = true;
            }
        }
        return result;
    }

    /**
     * add values to current coordinates
     *
     * @param x x value to add
     * @param y y value to add
     * @param z z value to add
     */
    public synchronized void addXyz(float x, float y, float z) {
        this.x += x;
        this.y += y;
        this.z += z;
    }

    /**
     * add vector to vector
     *
     * @param rhs vector to add
     */
    public void addVector(Vector3f rhs) {
        if (rhs != null) {
            this.addXyz(rhs.x, rhs.y, rhs.z);
        }
    }

    /**
     * rotate vector by matrix
     *
     * @param rhs Matrix to rotate with
     */
    public synchronized void rotateBy(RotationMatrix rhs) {
        // Treats the nine values as a row-major matrix times a column vector. Temporaries keep the
        // original x and y for all three rows. A null matrix leaves the vector unchanged.
        float _x;
        float _y;
        float _z;

        if (rhs != null) {
            rhs.getValues(this.matrix);
            _x = this.matrix[0] * this.x + this.matrix[1] * this.y + this.matrix[2] * this.z;
            _y = this.matrix[3] * this.x + this.matrix[4] * this.y + this.matrix[5] * this.z;
            _z = this.matrix[6] * this.x + this.matrix[7] * this.y + this.matrix[8] * this.z;
            this.x = _x;
            this.y = _y;
            this.z = _z;
        }
    }

    @Override
    public synchronized String toString() {
        return "<" + this.x + ", " + this.y + ", " + this.z + ">";
    }
}
