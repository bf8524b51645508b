/*
 * Wraps a region as an entry for the whole of its parent region. The name is a localized prefix
 * plus the parent's name, and the content count and content test come from the parent.
 */
package de.mirorix.objects;

import com.zendelix.eggental.R;

import de.mirorix.application.MyApplication;
import de.mirorix.framework.OAModel;

@OAModel
public class ParentRegion extends Region
{
    public ParentRegion(Region from)
    {
        super(from);

        // A region without a parent becomes its own parent, so the overrides below always have a
        // target.
        setParentRegion(from.getParentRegion() != null ? from.getParentRegion() : from);
    }

    @Override
    public String getName()
    {
        return MyApplication.getResourceString(R.string.Alles_in) + " " + getParentRegion().getName();
    }

    @Override
    public int getContentCount()
    {
        return getParentRegion().getContentCount();
    }
    
    @Override
    public boolean hasContent()
    {
        return getParentRegion().hasContent();
    }
}
