/*
 * Wraps a list of baskets and looks one up by title.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class WebBasketList
{
    private ArrayList<WebBasket> basket;

    public WebBasketList()
    {

    }

    public ArrayList<WebBasket> getBaskets()
    {
        return basket != null ? basket : new ArrayList<WebBasket>();
    }

    /**
     * Compares trimmed titles exactly and case-sensitively, returns the first match, and gives
     * null for a null or blank search title or when nothing matches.
     */
    public WebBasket getByTitle(String searchTitle)
    {
        WebBasket result = null;

        if (searchTitle != null && !searchTitle.trim().equals(""))
        {
            for (WebBasket webBasket : getBaskets())
            {
                if (webBasket.getTitle() != null && webBasket.getTitle().trim().equals(searchTitle.trim()))
                {
                    result = webBasket;
                    break;
                }
            }
        }

        return result;
    }
}
