/*
 * Keeps a set of distinct, trimmed, non-blank strings that is filled from comma-separated text and
 * written back to it.
 */
package de.mirorix.framework;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class StringSet {
    private Set<String> set;

    public StringSet() {
        this.set = new HashSet<String>();
    }

    public boolean isEmpty() {
        return this.set.isEmpty();
    }

    public Set<String> getValues() {
        // This returns the backing set itself, so changes made through it change this object.
        return this.set;
    }

    public String toCsv() {
        // The order follows HashSet iteration, not the order in which values were added.
        return TextUtils.join(",", this.set);
    }

    public boolean addAll(String items) {
        boolean modified = false;

        // For example, " a, b,,a" adds "a" and "b" and returns true. Null input, or input made
        // only of blanks and commas, returns false.
        String[] values = (items != null ? items.split(",") : new String[0]);
        for(String value: values) {
            if(value != null && !value.trim().equals("")) {
                if(this.set.add(value.trim())) {
                    modified = true;
                }
            }
        }

        return modified;
    }

    public boolean removeAll(String items) {
        boolean modified = false;

        // Pieces are not trimmed here, so "a, b" removes "a" and then looks for " b" with its
        // leading space.
        String[] values = (items != null ? items.split(",") : new String[0]);
        for(String value: values) {
            if(this.set.remove(value)) {
                modified = true;
            }
        }

        return modified;
    }

    public void clear() {
        this.set.clear();
    }
}
