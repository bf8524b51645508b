/*
 * Holds a basket's id, title and list of content ids, and joins those ids into one comma-separated
 * string.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class WebBasket
{
    private String id;
    private ArrayList<Id> item;
    private String title;

    public WebBasket()
    {

    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public boolean hasContent()
    {
        return item != null && item.size() > 0;
    }

    public void setContentIds(ArrayList<Id> item)
    {
        this.item = item;
    }

    public ArrayList<Id> getContentIds()
    {
        // A null list gives a new empty list that is not stored, so adding to it leaves the basket
        // unchanged.
        return item != null ? item : new ArrayList<Id>();
    }

    public String getContentIdsString()
    {
        // Starts with the first id and appends the rest after commas, e.g. ids a, b, c give
        // "a,b,c"; no content gives an empty string.
        String result = "";

        if (hasContent())
        {
            result = item.get(0).getId();
        }

        if (hasContent())
        {
            for (int i = 1; i < item.size(); i++)
            {
                result = result + "," + item.get(i).getId();
            }
        }

        return result;
    }
}
