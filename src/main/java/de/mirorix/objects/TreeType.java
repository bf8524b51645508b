package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.Locale;

@OAModel
public enum TreeType {
    /**
     * Declaration order matters: the lookups below take the first constant whose key is a prefix
     * of the input.
     */
    TOUR("tour"), POI("poi"), TOPTIP("toptip", "/toptipps"), SKIRESORT("skiresorts"), HUT("huts"),
    CONDITION("condition"), OFFER("offers"), EVENT("events");

    private String mIdentifier;
    private String mTreePath;

    private TreeType(String id) {
        // The identifier is the given id followed by "tree-full-", so TOUR becomes
        // "tourtree-full-".
        mIdentifier = id.concat("tree-full-");
        // The path uses the constant name in lower case, not the id; for SKIRESORT this gives
        // "/category/tree/skiresort/pruned".
        mTreePath = "/category/tree/".concat(name().toLowerCase(Locale.GERMANY)).concat("/pruned");
    }

    private TreeType(String identifier, String path) {
        mIdentifier = identifier.concat("tree-full-");
        // TOPTIP uses its given path as is instead of the category tree pattern.
        mTreePath = path;
    }

    /**
     * Get the tree type for a given tree ID identifier.
     * 
     * @param identifier
     *            the tree ID identifier
     * 
     * @return the tree type or null if no tree type could be found.
     */
    public static TreeType getByIdentifier(String identifier) {
        TreeType result = null;
        if (identifier != null) {
            for (TreeType type : values()) {
                // A prefix match means extra text after the identifier is allowed; a null or
                // unmatched identifier returns null.
                if (identifier.startsWith(type.mIdentifier)) {
                    result = type;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Get the tree type by type name.
     * 
     * @param type
     *            the type name (tour, poi, condition and so on)
     * @return the tree type or {@code null} if tree type could not be found
     */
    public static TreeType getByName(String type) {
        TreeType result = null;
        if (type != null) {
            String up = type.toUpperCase(Locale.US);
            for (TreeType treeType : values()) {
                // Prefix match on the upper-cased name, so both "tour" and "tours" map to TOUR.
                if (up.startsWith(treeType.name())) {
                    result = treeType;
                    break;
                }
            }
        }
        return result;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getTreePath() {
        return mTreePath;
    }

    public boolean supportsListMode() {
        return !equals(CONDITION) && !equals(OFFER) && !equals(TOPTIP);
    }

}
