/*
 * Orders Named objects by name through one StringComparator shared by all instances, so names are
 * trimmed and compared with German collation that ignores case.
 */
package de.mirorix.sort;

import java.util.Comparator;

public class NameComparator<T extends NameComparator.Named> implements Comparator {

    public static interface Named {
        String getName();
    }

    private static final StringComparator stringComparator = new StringComparator();

    @Override
    public int compare(Object lhs, Object rhs) {
        return this.compareNames((Named) lhs, (Named) rhs);
    }

    public int compareNames(Named lhs, Named rhs) {
        return stringComparator.compareStrings(lhs.getName(), rhs.getName());
    }
}
