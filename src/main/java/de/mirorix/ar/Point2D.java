package de.mirorix.ar;

public class Point2D {
    private float x = 0.0F;
    private float y = 0.0F;

    public Point2D() {
        this.set(0.0F, 0.0F);
    }

    public void set(float _x, float _y) {
        this.x = _x;
        this.y = _y;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    /**
     * Rotates point around origin using radian values.
     *
     * @param radian Angle in radian.
     */
    public void rotate(float radian) {
        // Both results go into temporaries so that y is computed from the original x.
        double tempX = Math.cos(radian) * this.x - Math.sin(radian) * this.y;
        double tempY = Math.sin(radian) * this.x + Math.cos(radian) * this.y;
        this.x = (float) tempX;
        this.y = (float) tempY;
    }

    /**
     * translate point by x and y
     *
     * @param _x amount added to x
     * @param _y amount added to y
     */
    public void translate(float _x, float _y) {
        this.x += _x;
        this.y += _y;
    }

    @Override
    public String toString() {
        return "< x=" + x + " y=" + y + " >";
    }
}
