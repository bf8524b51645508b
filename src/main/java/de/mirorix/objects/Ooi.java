/*
 * Identifies an item by a string id and a type, and passes between Android components as a
 * Parcelable that carries only those two values. Ids created on the device start with "x", which
 * hasLocalId tests. Equality and hashing use only the id, so two instances with the same id but
 * different types count as equal.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.framework.OAModel;
import de.mirorix.framework.SelectableItem;

import java.lang.reflect.Type;
import java.util.Locale;

@OAModel
public class Ooi extends SelectableItem implements Parcelable
{
    public static final Parcelable.Creator<Ooi> CREATOR = new Parcelable.Creator<Ooi>()
    {
        @Override
        public Ooi createFromParcel(Parcel in)
        {
            return new Ooi(in);
        }

        @Override
        public Ooi[] newArray(int size)
        {
            return new Ooi[size];
        }
    };

    /**
     * Both fields are transient, so serialization that honours the modifier skips them; the Parcel
     * methods write and read them explicitly.
     */
    private transient OoiType mType;

    private transient String  mId;

    // ---------------------- Constructors ----------------------

    public Ooi()
    {
        super();

        mType = OoiType.UNKNOWN;
    }

    public Ooi(String id, OoiType type)
    {
        super();

        mId = id;
        mType = type;
    }

    /**
     * Reads in the same order that writeToParcel writes: id first, then type name. A name that
     * matches no type becomes UNKNOWN.
     */
    private Ooi(Parcel in)
    {
        mId = in.readString();
        mType = OoiType.getByName(in.readString());
    }

    // ---------------------- Parcelable implementation ----------------------

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(getId());
        dest.writeString(getType().getName());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    // ---------------------- public methods ----------------------

    public static String createNewId()
    {
        // Builds "x" followed by the current milliseconds, such as x1700000000000; the fixed
        // locale keeps the number format independent of the device setting.
        return String.format(Locale.GERMAN, "%s%d", "x", System.currentTimeMillis());
    }

    public static boolean isLocalId(String id)
    {
        return id != null && id.startsWith("x");
    }

    public String getId()
    {
        return mId;
    }

    public void setId(String id)
    {
        mId = id;
    }

    public boolean hasLocalId()
    {
        return isLocalId(getId());
    }

    public OoiType getType()
    {
        return mType;
    }

    public void setType(OoiType type)
    {
        mType = type;
    }

    public boolean is(OoiType type)
    {
        return getType().equals(type);
    }

    public boolean isTour()
    {
        return getType().isTour();
    }

    /**
     * Joins the type's prefix and the id: type TOUR, language de and id 42 give tour-de-42.
     */
    public String getFilename(String language)
    {
        return String.format(Locale.US, "%s%s", getType().getFilenamePrefix(language), getId());
    }

    public Type getMappingClassType()
    {
        return getType().getMappingClassType();
    }

    // ---------------------- Object methods ----------------------

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Any Ooi whose id matches this non-null id is equal, whatever its type; with a null id
        // only the identity check above can succeed.
        if (o instanceof Ooi)
        {
            Ooi other = (Ooi) o;

            //noinspection SimplifiableIfStatement
            if (getId() != null && getId().equals(other.getId()))
            {
                // only the id is compared, the type is ignored
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // the type is ignored, as in equals
        return getId() == null ? 0 : getId().hashCode();
    }
}
