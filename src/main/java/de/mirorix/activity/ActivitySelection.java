/*
 * Bundles the activity menu tree with the activity the user chose and that activity's difficulty
 * and tag properties, so the whole choice can travel in a Parcel; SelectionLoader fills it after
 * loading the tree and the per-activity data.
 */
package de.mirorix.activity;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.objects.Property;

/**
 * A user selection of activity
 */
public class ActivitySelection implements Parcelable {
    private RoutePlannerMenu tree;
    private Activity2 activity;
    /**
     * Both properties may be null, since the loader returns null for tags when none are available.
     */
    private Property difficulties;
    private Property tags;

    public static final Parcelable.Creator<ActivitySelection> CREATOR
            = new Parcelable.Creator<ActivitySelection>() {
        public ActivitySelection createFromParcel(Parcel in) {
            return new ActivitySelection(in);
        }

        public ActivitySelection[] newArray(int size) {
            return new ActivitySelection[size];
        }
    };

    public ActivitySelection(RoutePlannerMenu tree, Activity2 activity, Property difficulties, Property tags) {
        this.tree = tree;
        this.activity = activity;
        this.difficulties = difficulties;
        this.tags = tags;
    }

    /**
     * Leaves difficulties and tags null, so callers of getDifficulties and getTags must handle
     * null.
     */
    public ActivitySelection(RoutePlannerMenu tree, Activity2 activity) {
        this(tree, activity, null, null);
    }

    /**
     * Fields are read in the same order writeToParcel writes them; changing one side alone would
     * assign values to the wrong fields. A null field written by writeParcelable reads back as
     * null.
     */
    private ActivitySelection(Parcel in) {
        tree = in.readParcelable(RoutePlannerMenu.class.getClassLoader());
        activity = in.readParcelable(Activity2.class.getClassLoader());
        difficulties = in.readParcelable(Property.class.getClassLoader());
        tags = in.readParcelable(Property.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(tree, 0);
        parcel.writeParcelable(activity, 0);
        parcel.writeParcelable(difficulties, 0);
        parcel.writeParcelable(tags, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public RoutePlannerMenu getTree() {
        return tree;
    }

    /**
     * @return the selected activity
     */
    public Activity2 getActivity() {
        return activity;
    }

    /**
     * @return the id of the selected activity
     */
    public String getActivityName() {
        // Returns the id, not the display name, and throws NullPointerException if activity is
        // null.
        return activity.getId();
    }


    /**
     * @return Difficulties of selected activity
     */
    public Property getDifficulties() {
        return difficulties;
    }

    /**
     * @return tag properties of selected activity
     */
    public Property getTags() {
        return tags;
    }
}
