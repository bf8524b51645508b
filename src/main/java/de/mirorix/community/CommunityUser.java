/*
 * Holds a community user's profile exactly as delivered, with plain getters and no validation.
 * String fields and the two lists stay null when the answer lacks them. The counts stay 0 and the
 * flags false. The three image ids start as "" (no image), and the two delete methods set an id
 * back to that value without contacting the server.
 */
package de.mirorix.community;

import java.util.ArrayList;

/**
 * A community user's profile as the server sends it (own profile and other users' minimal
 * profiles), read by Gson.
 */
public class CommunityUser {

    private String userId;
    private String forename;
    private String lastname;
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
     * 0 both when the answer says 0 and when it omits the value.
     */
    private int publishedToursCount;
    private int publishedConditionsCount;
    private int userCommentsCount;
    /**
     * Read through hasPurchases rather than a get method.
     */
    private boolean purchases;
    private boolean subscribesNewsletter;
    // "" is no image (ImageInfo's empty id), also for a profile whose answer names none
    private String imageId = "";
    /**
     * Same "" convention as imageId; deleteBackgroundId resets it to this value.
     */
    private String backgroundImageId = "";
    private String sourceFaviconImageId = "";
    /**
     * Either list may be null; callers must check before iterating.
     */
    private ArrayList<String> favouredSports;
    private ArrayList<Integer> qualifications;

    public String getUserId() {
        return userId;
    }

    public String getForename() {
        return forename;
    }

    public String getLastname() {
        return lastname;
    }

    public String getFullName() {
        return fullName;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getTown() {
        return town;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getWeb() {
        return web;
    }

    public String getGoogle() {
        return google;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getYoutube() {
        return youtube;
    }

    public String getXing() {
        return xing;
    }

    public String getLinkedIn() {
        return linkedIn;
    }

    public String getHomeRegion() {
        return homeRegion;
    }

    public String getGender() {
        return gender;
    }

    public int getPublishedToursCount() {
        return publishedToursCount;
    }

    public int getPublishedConditionsCount() {
        return publishedConditionsCount;
    }

    public int getUserCommentsCount() {
        return userCommentsCount;
    }

    public boolean hasPurchases() {
        return purchases;
    }

    public boolean getSubscribesNewsletter() {
        return subscribesNewsletter;
    }

    public String getImageId() {
        return imageId;
    }

    public String getBackgroundImageId() {
        return backgroundImageId;
    }

    public String getSourceFaviconImageId() {
        return sourceFaviconImageId;
    }

    /**
     * Returns the held list itself, so changes to it change this profile.
     */
    public ArrayList<String> getFavouredSports() {
        return favouredSports;
    }

    /**
     * Returns the held list itself; null when the answer named no qualifications.
     */
    public ArrayList<Integer> getQualifications() {
        return qualifications;
    }

    /**
     * Forgets the profile image locally (after it was deleted on the server).
     */
    public void deleteImageId() {
        imageId = "";
    }

    /**
     * Counterpart of deleteImageId for the background image; it also changes only the local value.
     */
    public void deleteBackgroundId() {
        backgroundImageId = "";
    }
}
