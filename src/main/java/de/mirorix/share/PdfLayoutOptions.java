/*
 * Holds the choices for a tour PDF (layout, picture inclusion and map scale) and turns them into
 * the keys the PDF service URL needs. MapScale lists the scales with their labels and keys,
 * decides which scales suit a tour length, and builds the entries for the scale picker. The
 * options are Parcelable so an activity can keep them in its saved state. The parcel stores the
 * picture flag as a byte and both enums by name.
 */
package de.mirorix.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.framework.menutree.MenuTree;

public class PdfLayoutOptions implements Parcelable
{
    public enum PdfLayout
    {
        COMPLETE_TOUR,
        TOUR_MAP,
        FULLSCREEN_MAP,
        FOLDED_MAP
    }

    public enum MapScale
    {
        /**
         * The first number, 1 to 5, identifies the scale in picker entries and in fromDenominator.
         * It is not the ratio shown in the label.
         */
        SCALE_1_25000(1, "1 : 25 000", "s25k"),
        SCALE_1_50000(2, "1 : 50 000", "s50k"),
        SCALE_1_100000(3, "1 : 100 000", "s100k"),
        SCALE_1_250000(4, "1 : 250 000", "s250k"),
        SCALE_1_500000(5, "1 : 500 000", "s500k");

        private int denominator;
        private String label;
        private String key;

        private MapScale(int denominator, String label, String key)
        {
            this.denominator = denominator;
            this.label = label;
            this.key = key;
        }

        public int getDenominator()
        {
            return denominator;
        }

        public String getLabel()
        {
            return label;
        }

        /**
         * The limits grow with the scale: 1500 * 31 = 46500, then 93000, then 186000. 1:250000 and
         * 1:500000 are always visible.
         */
        public boolean isVisibleAt(int length)
        {
            switch (this)
            {
                case SCALE_1_25000:
                    return length <= (1500 * 31);
                case SCALE_1_50000:
                    return length <= (3000 * 31);
                case SCALE_1_100000:
                    return length <= (6000 * 31);
                default:
                    return true;
            }
        }

        public String getKey()
        {
            return key;
        }

        public static MenuTree buildPickerItems(int tourLength, MapScale selected)
        {
            // The root has no label and id -1; only its children are picker entries.
            MenuTree items = new MenuTree(null, -1);
            for (MapScale scale : MapScale.values())
            {
                if (scale.isVisibleAt(tourLength))
                {
                    MenuTree item = new MenuTree(scale.getLabel(), scale.getDenominator());
                    item.setCheckable(true);
                    // Matching is done by stored number, so only the selected scale is checked,
                    // and none is checked if that scale is hidden at this length.
                    item.setChecked(scale.getDenominator() == selected.getDenominator());
                    items.addChild(item);
                }
            }
            return items;
        }

        public static MapScale fromDenominator(int denominator)
        {
            for (MapScale value : MapScale.values())
            {
                if (value.getDenominator() == denominator)
                {
                    return value;
                }
            }
            // Any unknown number falls back to 1:25000.
            return SCALE_1_25000;
        }

        /**
         * Returns the first scale that fits to the given tour length.
         */
        public static MapScale forTourLength(int tourLength)
        {
            // For a length of 50000: 50000 > 46500 rules out 1:25000, and 50000 <= 93000 picks
            // 1:50000. Lengths above 186000 get 1:250000, so 1:500000 is never chosen here.
            return SCALE_1_25000.isVisibleAt(tourLength) ? SCALE_1_25000 :
                    SCALE_1_50000.isVisibleAt(tourLength) ? SCALE_1_50000 :
                            SCALE_1_100000.isVisibleAt(tourLength) ? SCALE_1_100000 : SCALE_1_250000;
        }
    }

    public static final Parcelable.Creator<PdfLayoutOptions> CREATOR = new Parcelable.Creator<PdfLayoutOptions>()
    {
        @Override
        public PdfLayoutOptions createFromParcel(Parcel source)
        {
            return new PdfLayoutOptions(source);
        }

        @Override
        public PdfLayoutOptions[] newArray(int size)
        {
            return new PdfLayoutOptions[size];
        }
    };

    private PdfLayout layout;
    private boolean includePictures;
    private MapScale scale;

    /**
     * The picture flag starts false and the scale null. The scale must be set before
     * writeToParcel, or before getScaleKey for a fullscreen map, since both dereference it.
     */
    public PdfLayoutOptions(PdfLayout layout)
    {
        this.layout = layout;
    }

    private PdfLayoutOptions(Parcel source)
    {
        // Reads in the order writeToParcel writes: the byte, then the scale name, then the layout
        // name.
        includePictures = source.readByte() != 0;
        scale = MapScale.valueOf(source.readString());
        layout = PdfLayout.valueOf(source.readString());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByte((byte) (includePictures ? 1 : 0));
        dest.writeString(scale.name());
        dest.writeString(layout.name());
    }

    public void setIncludePictures(boolean includePictures)
    {
        this.includePictures = includePictures;
    }

    public void setScale(MapScale scale)
    {
        this.scale = scale;
    }

    public String getScaleKey(int tourLength)
    {
        // Only the fullscreen map honours the user's scale; every other layout gets the first
        // scale that fits the tour.
        switch (layout)
        {
            case FULLSCREEN_MAP:
                return scale.getKey();
            default:
                return MapScale.forTourLength(tourLength).getKey();
        }
    }

    public String getTypeKey()
    {
        switch (layout)
        {
            case FOLDED_MAP:
                return "pocketTour";
            default:
                return "tour";
        }
    }

    public String getSections()
    {
        switch (layout)
        {
            case COMPLETE_TOUR:
                String sections = "hardfacts,map,mapDetail,detail,comments,pois";
                // Pictures and the legend are added only for the complete tour; the flag has no
                // effect on other layouts.
                if (includePictures)
                {
                    sections += ",pics,legend";
                }
                return sections;
            case TOUR_MAP:
                return "hardfacts,map";
            case FULLSCREEN_MAP:
                return "mapDetail";
            case FOLDED_MAP:
                return "pocket,foldingInstruction";
            default:
                return null;
        }
    }
}
