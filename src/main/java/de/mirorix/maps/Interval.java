package de.mirorix.maps;

/**
 * Closed integer interval. min <= max is not checked, and intersect can return min > max for
 * disjoint inputs.
 */
public class Interval {
    
    private int min;
    private int max;
    
    /**
     * Create interval [min, max]
     */
    public Interval(int min, int max) {
        this.min = min;
        this.max = max;
    }
    
    public int getMin() {
        return min;
    }
    
    public int getMax() {
        return max;
    }
    
    /**
     * Determine whether value in closed intervall
     */
    public boolean contains(float value) {
        return value >= min && value <= max;
    }
    
    /**
     * Intersect with this interval
     */
    public Interval intersect(Interval other) {
        // Disjoint intervals give an empty result with min > max; for example, [0,5] and [8,9]
        // give [8,5].
        return new Interval(Math.max(min, other.min), Math.min(max, other.max));
    }
    
    /**
     * Union with this interval
     */
    public Interval union(Interval other) {
        // Gives the covering hull, which includes any gap; for example, [0,2] and [5,6] give
        // [0,6].
        return new Interval(Math.min(min, other.min), Math.max(max, other.max));
    }
    
    /**
     * Get nearest bound either lower or upper for a given value. If both have same 
     * distance take lower one. 
     */
    public int nearestBound(float value) {
        // On a tie the comparison is false, so min is returned; for example, [0,10] with value 5
        // gives 0.
        return (value - max > min - value) ? max : min;
    }
}
