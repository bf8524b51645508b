/*
 * Holds a display name and an ordered list of activities, and can be parceled so a group can be
 * passed between Android components; the name comes from a string resource when nameResId is
 * positive, otherwise from the literal name.
 */
package de.mirorix.activity;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of activities
 */
public class ActivityGroup implements Parcelable {

    public static final Parcelable.Creator<ActivityGroup> CREATOR
            = new Parcelable.Creator<ActivityGroup>() {
        public ActivityGroup createFromParcel(Parcel in) {
            return new ActivityGroup(in);
        }

        public ActivityGroup[] newArray(int size) {
            return new ActivityGroup[size];
        }
    };

    private int nameResId;
    private String name;
    private List<Activity2> activities = new ArrayList<>();

    /**
     * A resource id of 0 or less makes getName fall back to name, which stays null here.
     */
    public ActivityGroup(int nameResId) {
        this.nameResId = nameResId;
    }

    public ActivityGroup(String name) {
        this(0);
        this.name = name;
    }

    private ActivityGroup(Parcel in) {
        nameResId = in.readInt();
        name = in.readString();
        activities = new ArrayList<>();
        // The list is rebuilt with this class's loader so the Activity2 entries written by
        // writeList can be recreated; reads must follow the write order.
        in.readList(activities, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(nameResId);
        parcel.writeString(name);
        parcel.writeList(activities);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void addActivity(Activity2 activity) {
        activities.add(activity);
    }

    public String getName() {
        return nameResId > 0
                ? MyApplication.getResourceString(nameResId)
                : name;
    }

    public List<Activity2> getActivities() {
        return activities;
    }
}
