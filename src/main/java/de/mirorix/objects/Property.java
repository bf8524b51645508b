/*
 * Represents a tree of tagged text nodes, each with an optional numeric id, an icon URL and a list
 * of child properties. The whole tree passes through a Parcel because writeList writes the
 * children recursively. findById and findByTag search the tree depth-first, starting with the node
 * itself, and return the first match.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.List;

@OAModel
public class Property implements Parcelable
{
    public static final Parcelable.Creator<Property> CREATOR = new Parcelable.Creator<Property>()
    {
        @Override
        public Property createFromParcel(Parcel in)
        {
            return new Property(in);
        }

        @Override
        public Property[] newArray(int size)
        {
            return new Property[size];
        }
    };

    /**
     * Boxed so that a missing id can be told from a real one; getId turns null into 0.
     */
    private Integer id;

    private String tag;

    private String text;

    private String  iconURL;

    private List<Property> property;

    // ---------------------- Constructors ----------------------

    public Property(String tag, String text)
    {
        super();
        
        this.tag = tag;
        this.text = text;
    }

    public Property(List<Property> property)
    {
        super();

        this.property = property;
    }

    private Property(Parcel in)
    {
        // A null id was written as -1 and is read back as -1, so after a round trip getId returns
        // -1 rather than 0.
        id = in.readInt();
        tag = in.readString();
        text = in.readString();
        iconURL = in.readString();
        // The list is always created here, so a parcelled property without children holds an empty
        // list, which hasProperties still reports as none.
        property = new ArrayList<Property>();
        in.readList(property, getClass().getClassLoader());
    }

    // ---------------------- Parcelable implementation ----------------------

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id != null ? id : -1);
        dest.writeString(tag);
        dest.writeString(text);
        dest.writeString(iconURL);
        dest.writeList(property);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    // ---------------------- public methods ----------------------

    public int getId()
    {
        return id != null ? id : 0;
    }

    public String getTag()
    {
        return tag;
    }

    public String getText()
    {
        return text;
    }

    public String getIconName()
    {
        return Category.extractIconName(iconURL);
    }

    public boolean hasProperties()
    {
        return property != null && property.size() > 0;
    }

    public List<Property> getProperties()
    {
        // When there are no children, a new empty list is returned on each call, so adding to it
        // does not change this property.
        return hasProperties() ? property : new ArrayList<Property>();
    }

    public Property findById(int id)
    {
        Property found = null;

        // An id of 0 matches any node whose id is null, since getId maps null to 0.
        if (id == getId())
        {
            found = this;
        }
        else if (hasProperties())
        {
            for (Property p : this.getProperties())
            {
                found = p.findById(id);
                if (found != null)
                {
                    break;
                }
            }
        }

        return found;
    }

    public Property findByTag(String tag)
    {
        Property found = null;
        // A null tag always gives null, even if some node has a null tag.
        if (tag != null)
        {
            if (tag.equals(getTag()))
            {
                found = this;
            }
            else if (hasProperties())
            {
                for (Property p : this.getProperties())
                {
                    found = p.findByTag(tag);
                    if (found != null)
                    {
                        break;
                    }
                }
            }
        }

        return found;
    }
}
