/*
 * Wraps a list of Id objects and offers membership tests, appends and string forms of the ids.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@OAModel
public class IdList {

    private ArrayList<Id> data;

    public boolean hasIds() {
        return data != null && data.size() > 0;
    }

    public ArrayList<Id> getIds() {
        // Returns the stored list itself, which may be null.
        return data;
    }

    public String getIdList() {
        // Each id is followed by a comma, including the last one: ids a and b give a,b with a
        // trailing comma.
        String result = "";
        if (getIds() != null) {
            for (final Id id : getIds()) {
                result += id.getId() + ",";
            }
        }

        return result;
    }

    public Set<String> getStringSet() {
        // A HashSet, so duplicate ids collapse and order is lost.
        final Set<String> result = new HashSet<String>();
        if (getIds() != null) {
            for (final Id id : getIds()) {
                result.add(id.getId());
            }
        }

        return result;
    }

    public boolean contains(String idToCheck) {
        if (data != null) {
            for (final Id id : data) {
                // Null entries are skipped.
                if (id != null && id.getId().equals(idToCheck)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addId(String idToAdd) {
        // When no list exists the call does nothing, so ids are only added to a list that came
        // with the data.
        if (data != null) {
            final Id id = new Id();
            id.setId(idToAdd);
            data.add(id);
        }
    }

}
