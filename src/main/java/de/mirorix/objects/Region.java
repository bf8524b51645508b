/*
 * Models a node in a region tree, with children in region, a comma-separated bounding box, and
 * transient state for a content count and a parent link. The content count only takes effect once
 * a check has been marked, and hasContent, getNameWithContentCount and ParentRegion build on that
 * state. The tree can be pruned by category id, searched for the branch that holds an id, and
 * tested against a coordinate through a lazily parsed bbox.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;
import de.mirorix.sort.NameComparator;

import java.util.ArrayList;
import java.util.List;

@OAModel
public class Region implements NameComparator.Named
{
    private String  name;
    private String  id;
    private int     level;
    private String  bbox;
    private int     categoryId;
    private String  categoryTitle;
    private String  type;
    private ArrayList<Region> region;

    /**
     * mCheckedContent tells whether mContentCount is meaningful; these transient fields are not
     * part of the serialized form.
     */
    private transient int     mContentCount;
    private transient Region  mParentRegion;
    private transient boolean mCheckedContent;

    /**
     * Copies name, id, level, bbox, child list and content state, but not categoryId,
     * categoryTitle, type or parent. A copy therefore shows no category title and is never a
     * protected area.
     */
    protected Region(Region from)
    {
        this.setBbox(from.getBbox());
        this.setContentCount(from.getContentCount());
        this.setId(from.getId());
        this.setName(from.getName());
        this.setLevel(from.getLevel());
        this.setRegion(from.getRegion());
        this.setCheckedContent(from.mCheckedContent);
    }

    @Override
    public String getName()
    {
        return name;
    }
    
    public String getNameWithContentCount()
    {
        String name = getName();
        // Before a content check the count is left out; for example, a checked region named Valley
        // with 12 items shows Valley (12).
        if (mCheckedContent && getContentCount() > 0)
        {
            name += " (" + getContentCount() + ")";
        }
        
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }
    
    public boolean isProtectedArea()
    {
        return type != null && type.equals("protectedarea");
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public String getBbox()
    {
        return bbox;
    }

    public void setBbox(String bbox)
    {
        this.bbox = bbox;
    }

    public int getCategoryId()
    {
        return categoryId;
    }

    public boolean hasCategoryTitle()
    {
        // Two fixed category ids never show a title, whatever categoryTitle holds; blank titles
        // also count as missing.
        return this.categoryId != 3023 && this.categoryId != 3024  && this.categoryTitle != null && !this.categoryTitle.trim().equals("");
    }

    public String getCategoryTitle()
    {
        return categoryTitle;
    }

    public ArrayList<Region> getRegion()
    {
        return region != null ? region : new ArrayList<Region>();
    }

    public void setRegion(ArrayList<Region> region)
    {
        this.region = region;
    }
    
    public void setContentCount(int contentCount)
    {
        mContentCount = contentCount;
    }

    public int getContentCount()
    {
        return mContentCount;
    }

    /**
     * Unchecking also resets the count to 0, so no earlier count remains in the unchecked state.
     */
    public void setCheckedContent(boolean checked)
    {
        mCheckedContent = checked;
        
        if (!checked)
        {
            setContentCount(0);
        }
    }

    public boolean hasContent()
    {
        // Unchecked regions are assumed to have content; once checked, only a region with a
        // positive count has content.
        return !mCheckedContent || mContentCount > 0;
    }
    
    // cached values for bbox parts
    private transient double north;
    private transient double east;
    private transient double south;
    private transient double west;

    public boolean isInBbox(double lat, double lon)
    {
        boolean isInBbox = false;

        if (bbox != null)
        {
            // west,south,east,north
            if (north == 0 || west == 0 || east == 0 || south == 0)
            {
                // Parses on the first call, and again whenever any cached part is 0, by cutting
                // the string at each comma. For example, 11.1,46.3,11.8,46.6 gives west 11.1,
                // south 46.3, east 11.8 and north 46.6.
                int indexWest = bbox.indexOf(',');
                west = Double.valueOf(bbox.substring(0, indexWest));
                String restBbox = bbox.substring(indexWest + 1, bbox.length());

                int indexSouth = restBbox.indexOf(',');
                south = Double.valueOf(restBbox.substring(0, indexSouth));
                restBbox = restBbox.substring(indexSouth + 1, restBbox.length());

                int indexEast = restBbox.indexOf(',');
                east = Double.valueOf(restBbox.substring(0, indexEast));
                restBbox = restBbox.substring(indexEast + 1, restBbox.length());
                north = Double.valueOf(restBbox.substring(0, restBbox.length()));
            }

            // Bounds are inclusive; lon is compared with west and east, and lat with south and
            // north.
            isInBbox = lon >= west && lon <= east && lat <= north && lat >= south;
        }

        return isInBbox;
    }

    public void filterBlacklist(List<Integer> blacklistIds)
    {
        if (region != null)
        {
            // remove children with blacklisted category ids
            for (int i = region.size() - 1; i >= 0; i--)
            {
                // Walking backwards keeps the indices of unvisited children valid after a removal;
                // every child, removed or not, is still filtered recursively.
                Region subRegion = region.get(i);
                if (blacklistIds.contains(subRegion.getCategoryId()))
                {
                    region.remove(i);
                }

                subRegion.filterBlacklist(blacklistIds);
            }
        }
    }

    /**
     * Returns this region when its own id equals id or any region below it has that id, otherwise
     * null; the recursive result serves only as a found flag.
     */
    public Region getParentRegion(String id)
    {
        if (!getId().equals(id))
        {
            if (region != null)
            {
                for (int i = 0; i < region.size(); ++i)
                {
                    Region result = region.get(i).getParentRegion(id);
                    if (result != null)
                    {
                        return this;
                    }
                }
            }
            return null;
        }

        return this;
    }
    
    @Override
    public String toString()
    {
        String description = getName();
        if (hasCategoryTitle())
        {
            description += ", " + getCategoryTitle();
        }
        if (getContentCount() > 0)
        {
            description += " (" + getContentCount() + ")";
        }
        
        return description;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean sameSame = true;

        // If the object is compared with itself then return true
        if (this == object)
        {
            return true;
        }

        if (!(object instanceof Region))
        {
            return false;
        }

        Region region = (Region) object;
        // Equal regions need the same name and the same id; hashCode uses only the id, which stays
        // consistent because equal regions share an id.
        if (!region.getName().equals(this.getName()) || !region.getId().equals(this.getId()))
        {
            sameSame = false;
        }

        return sameSame;
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    protected Region getParentRegion()
    {
        return mParentRegion;
    }
    
    protected void setParentRegion(Region parentRegion)
    {
        mParentRegion = parentRegion;
    }
}
