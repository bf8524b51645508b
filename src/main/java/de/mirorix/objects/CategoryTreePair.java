/*
 * Holds a category together with the tree type it belongs to; both are set once in the constructor
 * and only read afterwards.
 */
package de.mirorix.objects;

public class CategoryTreePair
{
    private CategoryItem category;
    private TreeType treeType;
    public CategoryTreePair(CategoryItem category, TreeType treeType)
    {
        this.category = category;
        this.treeType = treeType;

    }
    public CategoryItem getCategory()
    {
        return category;
    }
    public TreeType getTreeType()
    {
        return treeType;
    }
}
