/*
 * Holds one community user's profile as a Parcelable so it can travel through intents and fragment
 * argument bundles. It is built from a CommunityUser or copied from another profile, and the
 * Parcel constructor reads fields in exactly the order writeToParcel writes them. User id, the
 * three counts and the purchases flag are fixed after construction, while names, links, images and
 * the sports and qualification lists can change. The differs methods compare an edited profile
 * against another one to detect changes.
 */
package de.mirorix.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.model.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class UserProfile implements Parcelable {
    /**
     * createFromParcel and newArray delegate to the helper methods, which only wrap the private
     * Parcel constructor and an array allocation.
     */
    public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
        public UserProfile readProfile(Parcel source) {
            return new UserProfile(source);
        }

        public UserProfile[] newProfileArray(int size) {
            return new UserProfile[size];
        }

        public UserProfile createFromParcel(Parcel source) {
            return readProfile(source);
        }

        public UserProfile[] newArray(int size) {
            return newProfileArray(size);
        }
    };

    /**
     * Set once by each constructor; no setter exists.
     */
    private final String userId;

    private String forename;

    private String lastname;

    /**
     * Read-only after construction, so setForename or setLastname leave it unchanged.
     */
    private String fullName;

    private String aboutMe;

    private String sourceName;

    private String zipCode;

    private String town;

    private String birthday;

    private String web;

    private String google;

    private String facebook;

    private String twitter;

    private String instagram;

    private String youtube;

    private String xing;

    private String linkedIn;

    private String homeRegion;

    private String gender;

    /**
     * These counts and the purchases flag are final and come only from the constructors or the
     * parcel.
     */
    private final int publishedToursCount;

    private final int publishedConditionsCount;

    private final int userCommentsCount;

    private final boolean purchases;

    private boolean subscribesNewsletter;

    /**
     * The edit screen changes these ImageInfo objects in place (uri set, marked deleted), so those
     * changes show through getProfileImage and getBackgroundImage.
     */
    private ImageInfo profileImage;

    /**
     * Ordered lists; differsInSports and differsInQualifications compare them position by
     * position.
     */
    private ArrayList<String> favouredSports;

    private ArrayList<Integer> qualifications;

    private ImageInfo backgroundImage;

    private ImageInfo sourceFavicon;

    /**
     * Strings, counts and flags are copied, and the three images are rebuilt as new ImageInfo
     * objects from their ids alone. Both lists are copied into new ArrayLists, so editing the
     * copy's lists leaves the source's lists untouched.
     */
    public UserProfile(UserProfile profile) {
        userId = profile.getUserId();
        forename = profile.getForename();
        lastname = profile.getLastname();
        fullName = profile.getFullName();
        aboutMe = profile.getAboutMe();
        sourceName = profile.getSourceName();
        zipCode = profile.getZipCode();
        town = profile.getTown();
        birthday = profile.getBirthday();
        web = profile.getWeb();
        google = profile.getGoogle();
        facebook = profile.getFacebook();
        twitter = profile.getTwitter();
        instagram = profile.getInstagram();
        youtube = profile.getYoutube();
        xing = profile.getXing();
        linkedIn = profile.getLinkedIn();
        homeRegion = profile.getHomeRegion();
        gender = profile.getGender();
        publishedToursCount = profile.getPublishedToursCount();
        publishedConditionsCount = profile.getPublishedConditionsCount();
        userCommentsCount = profile.getUserCommentsCount();
        purchases = profile.hasPurchases();
        subscribesNewsletter = profile.isSubscribesNewsletter();

        profileImage = new ImageInfo(profile.getProfileImageId());

        backgroundImage = new ImageInfo(profile.getBackgroundImageId());

        sourceFavicon = new ImageInfo(profile.getSourceFaviconImageId());

        favouredSports = new ArrayList<>(profile.getFavouredSports());
        qualifications = new ArrayList<>(profile.getQualifications());
    }

    /**
     * Unlike the copy constructor, this keeps the sports and qualification lists returned by
     * communityUser without copying, so later in-place changes such as setFavouredSports also
     * reach those lists.
     */
    public UserProfile(CommunityUser communityUser) {
        userId = communityUser.getUserId();
        forename = communityUser.getForename();
        lastname = communityUser.getLastname();
        fullName = communityUser.getFullName();
        aboutMe = communityUser.getAboutMe();
        sourceName = communityUser.getSourceName();
        zipCode = communityUser.getZipCode();
        town = communityUser.getTown();
        birthday = communityUser.getBirthday();
        web = communityUser.getWeb();
        google = communityUser.getGoogle();
        facebook = communityUser.getFacebook();
        twitter = communityUser.getTwitter();
        instagram = communityUser.getInstagram();
        youtube = communityUser.getYoutube();
        xing = communityUser.getXing();
        linkedIn = communityUser.getLinkedIn();
        homeRegion = communityUser.getHomeRegion();
        gender = communityUser.getGender();
        publishedToursCount = communityUser.getPublishedToursCount();
        publishedConditionsCount = communityUser.getPublishedConditionsCount();
        userCommentsCount = communityUser.getUserCommentsCount();
        purchases = communityUser.hasPurchases();
        subscribesNewsletter = communityUser.getSubscribesNewsletter();

        profileImage = new ImageInfo(communityUser.getImageId());

        backgroundImage = new ImageInfo(communityUser.getBackgroundImageId());

        sourceFavicon = new ImageInfo(communityUser.getSourceFaviconImageId());

        favouredSports = communityUser.getFavouredSports();
        qualifications = communityUser.getQualifications();

    }

    /**
     * Reads nineteen strings, three ints, two flag bytes, the profile image, both lists, then the
     * background image and the favicon. This is the order writeToParcel uses; changing either
     * method alone shifts every later field.
     */
    private UserProfile(Parcel source) {
        userId = source.readString();
        forename = source.readString();
        lastname = source.readString();
        fullName = source.readString();
        aboutMe = source.readString();
        sourceName = source.readString();
        zipCode = source.readString();
        town = source.readString();
        birthday = source.readString();
        web = source.readString();
        google = source.readString();
        facebook = source.readString();
        twitter = source.readString();
        instagram = source.readString();
        youtube = source.readString();
        xing = source.readString();
        linkedIn = source.readString();
        homeRegion = source.readString();
        gender = source.readString();
        publishedToursCount = source.readInt();
        publishedConditionsCount = source.readInt();
        userCommentsCount = source.readInt();
        // Any non-zero byte reads as true; writeToParcel writes 1 or 0.
        purchases = source.readByte() != 0;
        subscribesNewsletter = source.readByte() != 0;

        profileImage = source.readParcelable(ImageInfo.class.getClassLoader());

        // readList fills a list that is passed in, so each list is created first.
        favouredSports = new ArrayList<>();
        source.readList(favouredSports, List.class.getClassLoader());

        qualifications = new ArrayList<>();
        source.readList(qualifications, List.class.getClassLoader());

        backgroundImage = source.readParcelable(ImageInfo.class.getClassLoader());
        sourceFavicon = source.readParcelable(ImageInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(forename);
        dest.writeString(lastname);
        dest.writeString(fullName);
        dest.writeString(aboutMe);
        dest.writeString(sourceName);
        dest.writeString(zipCode);
        dest.writeString(town);
        dest.writeString(birthday);
        dest.writeString(web);
        dest.writeString(google);
        dest.writeString(facebook);
        dest.writeString(twitter);
        dest.writeString(instagram);
        dest.writeString(youtube);
        dest.writeString(xing);
        dest.writeString(linkedIn);
        dest.writeString(homeRegion);
        dest.writeString(gender);
        dest.writeInt(publishedToursCount);
        dest.writeInt(publishedConditionsCount);
        dest.writeInt(userCommentsCount);
        dest.writeByte((byte) (purchases ? 1 : 0));
        dest.writeByte((byte) (subscribesNewsletter ? 1 : 0));

        dest.writeParcelable(profileImage, 0);
        dest.writeList(favouredSports);
        dest.writeList(qualifications);

        dest.writeParcelable(backgroundImage, 0);
        dest.writeParcelable(sourceFavicon, 0);
    }

    /**
     * @return the user id string
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @return number of tours this user has published
     */
    public int getPublishedToursCount() {
        return publishedToursCount;
    }

    /**
     * @return number of conditions this user has published
     */
    public int getPublishedConditionsCount() {
        return publishedConditionsCount;
    }

    /**
     * @return number of comments this user has made
     */
    public int getUserCommentsCount() {
        return userCommentsCount;
    }

    public boolean hasPurchases() {
        return purchases;
    }

    public String getForename() {
        return forename;
    }

    public void setForename(final String value) {
        forename = value;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(final String value) {
        lastname = value;
    }

    public String getFullName() {
        return fullName;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(final String value) {
        aboutMe = value;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(final String value) {
        zipCode = value;
    }

    public String getTown() {
        return town;
    }

    public void setTown(final String value) {
        town = value;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(final String value) {
        birthday = value;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(final String value) {
        web = value;
    }

    public String getGoogle() {
        return google;
    }

    public void setGoogle(final String value) {
        google = value;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(final String value) {
        facebook = value;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(final String value) {
        twitter = value;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(final String value) {
        instagram = value;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(final String value) {
        youtube = value;
    }

    public String getXing() {
        return xing;
    }

    public void setXing(final String value) {
        xing = value;
    }

    public String getLinkedIn() {
        return linkedIn;
    }

    public void setLinkedIn(final String value) {
        linkedIn = value;
    }

    /**
     * True when at least one of the seven social link fields is non-empty; the web field is not
     * part of the check.
     */
    public boolean hasAnyWebLink() {
        return !google.isEmpty() || !facebook.isEmpty() || !twitter.isEmpty() || !instagram.isEmpty()
                || !youtube.isEmpty() || !xing.isEmpty() || !linkedIn.isEmpty();
    }

    public String getHomeRegion() {
        return homeRegion;
    }

    public void setHomeRegion(final String value) {
        homeRegion = value;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(final String value) {
        gender = value;
    }

    public boolean isSubscribesNewsletter() {
        return subscribesNewsletter;
    }

    public void setSubscribesNewsletter(final boolean value) {
        subscribesNewsletter = value;
    }

    /**
     * @return id of the profile image or null if there is none.
     */
    public String getProfileImageId() {
        return profileImage != null ? profileImage.getId() : null;
    }

    public ImageInfo getProfileImage() {
        return profileImage;
    }

    /**
     * An image counts as custom only when it exists, has content and is not marked deleted; after
     * the edit screen's delete action this returns false.
     */
    public boolean hasCustomProfileImage() {
        return profileImage != null && profileImage.hasContent() && !profileImage.isDeleted();
    }

    public boolean hasSourceFavicon() {
        return StringUtils.isNotBlank(getSourceFaviconImageId());
    }

    public ImageInfo getSourceFavicon() {
        return sourceFavicon;
    }

    /**
     * The private id helpers return null when the image object is absent.
     */
    private String getBackgroundImageId() {
        return backgroundImage != null ? backgroundImage.getId() : null;
    }

    private String getSourceFaviconImageId() {
        return sourceFavicon != null ? sourceFavicon.getId() : null;
    }

    public ImageInfo getBackgroundImage() {
        return backgroundImage;
    }

    public boolean hasCustomBackgroundImage() {
        return backgroundImage != null && backgroundImage.hasContent() && !backgroundImage.isDeleted();
    }

    /**
     * Returns the live list, so changes made by callers affect this profile directly.
     */
    public ArrayList<String> getFavouredSports() {
        return favouredSports;
    }

    public ArrayList<Integer> getQualifications() {
        return qualifications;
    }

    /**
     * The comparison depends on order: equal sizes with the same entries in another order, for
     * example [a, b] against [b, a], already count as different at index 0.
     */
    public boolean differsInSports(final UserProfile otherProfile) {
        ArrayList<String> otherSports = otherProfile.getFavouredSports();
        if (otherSports.size() != favouredSports.size()) {
            return true;
        }
        for (int ii = 0; ii < favouredSports.size(); ii++) {
            if (!favouredSports.get(ii).equals(otherSports.get(ii))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always returns true, whether or not the content changed.
     */
    public boolean setFavouredSports(ArrayList<String> properties) {
        // keeps the existing list instance and replaces its content
        favouredSports.clear();
        favouredSports.addAll(properties);
        return true;
    }

    /**
     * Same position-by-position check as differsInSports, for qualification ids. Integer.equals
     * compares values, so equal ids held in separate objects match.
     */
    public boolean differsInQualifications(final UserProfile otherProfile) {
        ArrayList<Integer> otherQualifications = otherProfile.getQualifications();
        if (otherQualifications.size() != qualifications.size()) {
            return true;
        }
        for (int ii = 0; ii < qualifications.size(); ii++) {
            if (!qualifications.get(ii).equals(otherQualifications.get(ii))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds each id not yet present and reports whether any was added; for example, current [1, 2]
     * plus [2, 3] gives [1, 2, 3] and true.
     */
    public boolean addQualifications(ArrayList<Integer> properties) {
        boolean someAdded = false;
        for (Integer property : properties) {
            if (!qualifications.contains(property)) {
                qualifications.add(property);
                someAdded = true;
            }
        }
        return someAdded;
    }

    /**
     * removeAll drops every occurrence of each given id and returns true if the list changed; for
     * example, [1, 2, 3] minus [2, 5] gives [1, 3] and true.
     */
    public boolean removeQualifications(ArrayList<Integer> properties) {
        boolean someRemoved = qualifications.removeAll(properties);
        return someRemoved;
    }

    /**
     * Returns true at the first differing field, checked in this order: names, about text, the two
     * image ids, the sports and qualification lists, then zip code, town, home region, birthday
     * and gender. Link fields, the newsletter flag and the counts are not compared. equals is
     * called on the other profile's strings, so those must be non-null.
     */
    public boolean differsFrom(final UserProfile otherProfile) {
        return !otherProfile.getForename().equals(forename) ||
               !otherProfile.getLastname().equals(lastname) ||
               !otherProfile.getAboutMe().equals(aboutMe) ||
               profileImage.differsFromId(otherProfile.getProfileImageId()) ||
               backgroundImage.differsFromId(otherProfile.getBackgroundImageId()) ||
               differsInSports(otherProfile) ||
               differsInQualifications(otherProfile) ||
               !otherProfile.getZipCode().equals(zipCode) ||
               !otherProfile.getTown().equals(town) ||
               !otherProfile.getHomeRegion().equals(homeRegion) ||
               !otherProfile.getBirthday().equals(birthday) ||
               !otherProfile.getGender().equals(gender);
    }
}
