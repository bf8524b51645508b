/*
 * Lists the fixed basket kinds. Each has a string id that is matched against stored basket ids, a
 * label string resource and an icon drawable. The static helpers classify ids: an id matching no
 * constant except CUSTOM counts as custom, and getById falls back to CUSTOM. Fixed subsets serve
 * web sync, favorites and memo lists.
 */
package de.mirorix.objects;

import com.zendelix.eggental.R;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@OAModel
public enum BasketType {
    MEMOS("default", R.string.Merkzettel, R.drawable.btn_baskets_memos),
    TODO("planned", R.string.Moechte_ich_noch_machen, R.drawable.iconnav_btn_tour_todo),
    DONE("done", R.string.Habe_ich_schon_gemacht, R.drawable.iconnav_btn_tour_done),
    MYMAP("mymap", R.string.Meine_Karte, R.drawable.iconnav_btn_karte),
    RECENT("recent", R.string.Zuletzt_angesehen, R.drawable.btn_baskets_memos),
    /**
     * CUSTOM has no label resource (0), so its display name has to come from somewhere other than
     * getNameResId.
     */
    CUSTOM("custom", 0, R.drawable.btn_baskets_memos),
    OWNTOURS("owntours", R.string.Meine_Touren, R.drawable.btn_baskets_own_content),
    MYTRACKS("mytracks", R.string.Meine_Tracks, R.drawable.btn_baskets_own_content),
    MYROUTES("myroutes", R.string.Geplante_Touren, R.drawable.btn_baskets_own_content),
    MYTOURS("mytours", R.string.Meine_Touren, R.drawable.btn_baskets_own_content),
    MYCOMMENTS("mycomments", R.string.Meine_Kommentare, R.drawable.iconnav_btn_bewerten_kommentieren),
    MYCONDITIONS("myconditions", R.string.Meine_aktuellen_Bedingungen, R.drawable.iconnav_btn_bedingungen),
    OWNPURCHASES("ownpurchases", R.string.Einkaeufe, R.drawable.btn_baskets_own_content);

    private String mId;
    private int mNameResId;
    private int mIconResId;

    BasketType(String id, int nameResId, int iconResId)
    {
        mId = id;
        mNameResId = nameResId;
        mIconResId = iconResId;
    }

    public static boolean isCustom(String basketId)
    {
        // CUSTOM is excluded from defaultBaskets, so 'custom' itself, any unknown id and null
        // (equals never matches null) all count as custom.
        for (BasketType basketType : defaultBaskets())
        {
            if (basketType.getId().equals(basketId))
                return false;
        }
        return true;
    }

    public static boolean allowSync(String basketId)
    {
        if (!isCustom(basketId))
        {
            for (BasketType basketType : defaultWebBaskets())
            {
                if (basketType.getId().equals(basketId))
                    return true;
            }
            return false;
        }
        return true;
    }

    public static BasketType getById(String id)
    {
        // The comparison is case-sensitive and returns the first match in declaration order;
        // unknown or null ids give CUSTOM.
        for (BasketType basketType : BasketType.values())
        {
            if (basketType.getId().equals(id))
                return basketType;
        }
        return BasketType.CUSTOM;
    }

    public static BasketType[] defaultWebBaskets()
    {
        return new BasketType[] { MEMOS, DONE, TODO, MYMAP };
    }

    public static List<BasketType> visibleFavoriteBaskets()
    {
        List<BasketType> result = new ArrayList<>();
        // Each list helper builds a new ArrayList in the listed order, so callers may change the
        // result without affecting later calls.
        result.addAll(Arrays.asList(OWNPURCHASES, MEMOS, OWNTOURS, MYCOMMENTS, MYCONDITIONS, RECENT, DONE, TODO, BasketType.CUSTOM));
        return result;
    }

    public static List<BasketType> defaultMemoBaskets()
    {
        List<BasketType> result = new ArrayList<>();
        result.addAll(Arrays.asList(MEMOS, DONE, TODO));
        return result;
    }

    public static List<BasketType> extraMemoBaskets()
    {
        List<BasketType> result = new ArrayList<>();
        result.addAll(Arrays.asList(DONE, TODO, CUSTOM));
        return result;
    }

    public static List<BasketType> defaultBaskets()
    {
        List<BasketType> result = new ArrayList<>();
        // Gives every constant in declaration order except CUSTOM; isCustom depends on this
        // exclusion.
        result.addAll(Arrays.asList(BasketType.values()));
        result.remove(BasketType.CUSTOM);
        return result;
    }

    public String getId()
    {
        return mId;
    }

    public int getNameResId()
    {
        return mNameResId;
    }

    public int getIconResId()
    {
        return mIconResId;
    }

}
