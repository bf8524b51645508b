/*
 * Holds a list of entries with ids and reduces it to the usable ids.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class Pois
{
    @OAModel
    public class Poi
    {
        String id;

        public String getId()
        {
            return this.id;
        }
    }

    ArrayList<Poi> poi;

    /**
     * Never returns null: a missing list gives an empty result. Null entries and null, empty or
     * blank ids are skipped, while duplicates are kept.
     */
    public ArrayList<String> getPoiIds()
    {
        ArrayList<String> poiIds = new  ArrayList<String>(); 
        
        if(this.poi != null)
        {
            for(Poi aPoi : this.poi)
            {
                if(aPoi != null && aPoi.getId() != null && !aPoi.getId().trim().equals(""))
                {
                    poiIds.add(aPoi.getId());
                }
            }
        }

        return poiIds;
    }
}
