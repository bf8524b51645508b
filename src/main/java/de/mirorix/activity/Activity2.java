package de.mirorix.activity;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.application.MyApplication;
import de.mirorix.objects.Category;
import de.mirorix.objects.SpeedDefinition;
import de.mirorix.routing.CostFunction;
import de.mirorix.routing.RoutingProfile;

/**
 * An outdoor activity with associated routing profile.
 */
public class Activity2 implements Parcelable {

    public static final Parcelable.Creator<Activity2> CREATOR
            = new Parcelable.Creator<Activity2>() {
        public Activity2 createFromParcel(Parcel in) {
            return new Activity2(in);
        }

        public Activity2[] newArray(int size) {
            return new Activity2[size];
        }
    };

    private String id;
    private int nameResId;
    private String name;
    private String icon;
    private SpeedDefinition speedDefinition;
    private RoutingProfile mode;
    private CostFunction network;
    private Category category;

    /**
     * Activity constructor with values from API category loading
     *
     * @param id       the category id
     * @param category the category supplying name, icon and speed definition
     * @param mode     used when routing this activity
     * @param network  used when routing this activity
     */
    public Activity2(String id, Category category, RoutingProfile mode, CostFunction network) {
        // Takes name, icon and speed from the category and keeps the category itself. nameResId
        // stays 0, so getName returns the server name.
        this(id, category.getName(), category.getIconName(), category.getSpeedDefinition(), mode, network);
        this.category = category;
    }

    /**
     * Tree building constructor
     *
     * @param id              the category id
     * @param nameResId       the resource identifier for the category's name
     * @param icon            the icon name
     * @param speedDefinition the speed definition of the activity
     */
    public Activity2(String id, int nameResId, String icon, SpeedDefinition speedDefinition) {
        this.id = id;
        this.nameResId = nameResId;
        this.icon = icon;
        this.speedDefinition = speedDefinition;
        // The defaults are the Outdoor profile and the way network. The overloaded constructors
        // overwrite these after chaining.
        this.mode = RoutingProfile.Outdoor;
        this.network = CostFunction.WayNetwork;
    }

    /**
     * Tree building constructor
     *
     * @param id              the category id
     * @param nameResId       the resource identifier for the category's name
     * @param icon            the icon name
     * @param speedDefinition the speed definition of the activity
     * @param mode            used when routing this activity
     */
    public Activity2(String id, int nameResId, String icon,
                     SpeedDefinition speedDefinition, RoutingProfile mode) {
        this(id, nameResId, icon, speedDefinition);
        this.mode = mode;
    }

    /**
     * Tree building constructor
     *
     * @param id              the category id
     * @param nameResId       the resource identifier for the category's name
     * @param icon            the icon name
     * @param speedDefinition the speed definition of the activity
     * @param mode            used when routing this activity
     * @param network         used when routing this activity
     */
    public Activity2(String id, int nameResId, String icon,
                     SpeedDefinition speedDefinition, RoutingProfile mode,
                     CostFunction network) {
        this(id, nameResId, icon, speedDefinition, mode);
        this.network = network;
    }

    /**
     * Server-data constructor
     *
     * @param id              the category id
     * @param name            the activity name
     * @param icon            the icon name
     * @param speedDefinition the speed definition of the activity
     */
    private Activity2(String id, String name, String icon, SpeedDefinition speedDefinition) {
        this(id, 0, icon, speedDefinition);
        this.name = name;
    }

    /**
     * Server-data constructor
     *
     * @param id              the category id
     * @param name            the activity name
     * @param icon            the icon name
     * @param speedDefinition the speed definition of the activity
     * @param mode            used when routing this activity
     */
    private Activity2(String id, String name, String icon, SpeedDefinition speedDefinition,
                      RoutingProfile mode) {
        this(id, name, icon, speedDefinition);
        this.mode = mode;
    }

    /**
     * Server-data constructor
     *
     * @param id              the category id
     * @param name            the activity name
     * @param icon            the icon name
     * @param speedDefinition the speed definition of the activity
     * @param mode            used when routing this activity
     * @param network         used when routing this activity
     */
    private Activity2(String id, String name, String icon, SpeedDefinition speedDefinition,
                      RoutingProfile mode, CostFunction network) {
        this(id, name, icon, speedDefinition, mode);
        this.network = network;
    }

    /**
     * Must read in exactly the order of writeToParcel. mode and network are restored with valueOf
     * on enum names, so renaming an enum constant breaks restoring parcels written earlier.
     */
    private Activity2(Parcel in) {
        id = in.readString();
        nameResId = in.readInt();
        name = in.readString();
        icon = in.readString();
        speedDefinition = in.readParcelable(SpeedDefinition.class.getClassLoader());
        mode = RoutingProfile.valueOf(in.readString());
        network = CostFunction.valueOf(in.readString());
        category = in.readParcelable(Category.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeInt(nameResId);
        parcel.writeString(name);
        parcel.writeString(icon);
        parcel.writeParcelable(speedDefinition, 0);
        // A null mode or network would throw NullPointerException here. The constructors always
        // set both, unless a caller passes null explicitly.
        parcel.writeString(mode.name());
        parcel.writeString(network.name());
        parcel.writeParcelable(category, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the identifier for this category
     */
    public String getId() {
        return id;
    }

    public String getName() {
        // A resource id greater than 0 takes priority. Server-built activities use 0, so their
        // name is returned instead.
        return nameResId > 0
                ? MyApplication.getResourceString(nameResId)
                : name;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconName() {
        // Maps "hiking", or a missing icon, to "hikingTourTrail". getIcon still returns the raw
        // value.
        return icon != null && !icon.equals("hiking") ? icon : "hikingTourTrail";
    }

    public Category getCategory() {
        return category;
    }

    public SpeedDefinition getSpeedDefinition() {
        return speedDefinition;
    }

    public RoutingProfile getMode() {
        return mode;
    }

    public CostFunction getNetwork() {
        return network;
    }
}
