/*
 * Holds top-tip categories, each listing the ids of its data entries, and turns them either into a
 * category tree or into a request map from category id to data ids.
 */
package de.mirorix.objects;

import de.mirorix.api.Transformer;
import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@OAModel
public class WebTopTipTree implements Transformer<CatTree>
{
    private ArrayList<TopTipCategory> tag;

    public WebTopTipTree()
    {
    }

    /**
     * Returns null when no category list was read; otherwise each entry becomes a Category, in
     * list order, with its title as the name and its name as the tag.
     */
    @Override
    public CatTree transform()
    {
        CatTree catTree = null;

        if (tag != null)
        {
            catTree = new CatTree();
            catTree.setCategory(new java.util.ArrayList<Category>());
            for (TopTipCategory filter : tag)
            {
                Category category = new Category();
                category.setId(filter.id);
                category.setName(filter.title);
                category.setTag(filter.name);

                catTree.getCategory().add(category);
            }
        }

        return catTree;
    }

    /**
     * Returns null for a missing or empty list; categories without data are left out, and a
     * repeated category id keeps only the last id list.
     */
    public Map<String, List<String>> getRequestMap()
    {
        Map<String, List<String>> topTipMap = null;

        if (tag != null && tag.size() > 0)
        {
            topTipMap = new HashMap<String, List<String>>();
            for (TopTipCategory category : tag)
            {
                if (category.data != null && category.data.size() > 0)
                {
                    List<String> dataIds = new ArrayList<String>();
                    for (TopTipData data : category.data)
                    {
                        dataIds.add(data.id);
                    }

                    topTipMap.put(category.id, dataIds);
                }
            }
        }

        return topTipMap;
    }

    @OAModel
    public class TopTipCategory
    {
        private String id;
        private String title;
        private String name;
        private ArrayList<TopTipData> data;
    }

    @OAModel
    public class TopTipData
    {
        private String id;
    }
}
