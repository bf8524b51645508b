/*
 * Sorts camera sizes by pixel area, smallest first.
 */
package de.mirorix.sort;

import android.hardware.Camera.Size;

import java.util.Comparator;

public class CameraSizeComparator implements Comparator {

    @SuppressWarnings("deprecation")
    @Override
    public int compare(Object lhs, Object rhs) {
        return this.compareArea((Size) lhs, (Size) rhs);
    }

    public int compareArea(Size lhs, Size rhs) {
        int leftArea = lhs.width * lhs.height;
        int rightArea = rhs.width * rhs.height;
        // For example, 640x480 (307200) sorts before 1280x720 (921600), while 800x600 and 600x800
        // compare equal.
        return leftArea < rightArea ? -1 : leftArea > rightArea ? 1 : 0;
    }
}
