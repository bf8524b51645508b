/*
 * Wraps the comment list; getComments returns null when the list is unset.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class Comments {
    private ArrayList<Comment> comment;

    public ArrayList<Comment> getComments() {
        return comment;
    }
}
