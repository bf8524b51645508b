/*
 * Checks whether a tour or point of interest offers navigation, a map position, a phone number,
 * e-mail or contact data, and starts the matching system activity. Each can or has method pairs
 * with an action method that builds an intent from the same fields. dialPhone and saveContact
 * normalize phone and fax numbers in the same way: each '+' becomes "00" and every other non-digit
 * is dropped. Directions from the current position first go through a permission request, then
 * through a location observer that fires its intent only once.
 */
package de.mirorix.helpers;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zendelix.eggental.R;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.TourPlanningTabActivity;
import de.mirorix.application.PermissionRequester;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.location.LocationTracker;
import de.mirorix.objects.Address;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.OoiType;

/**
 * A static class with helpers to perform common actions on Ooi detail views.
 */
public abstract class PoiActions {

    /**
     *
     * @param activity the calling activity
     * @param poi the Poi to check against
     * @return true if we can create an intentLink for navigation
     */
    public static boolean canNavigate(Activity activity, DetailedTourOrPoi poi) {
        // Navigation needs an id. It is refused for geo games, for anything linked to a geo game,
        // and inside TourPlanningTabActivity.
        return poi.getId() != null
                && !poi.is(OoiType.GEOGAME)
                && poi.getGeoGameId() == null
                && poi.getGeoGame() == null
                && !(activity instanceof TourPlanningTabActivity);
    }

    /**
     *
     * @param poi the Poi to check against
     * @return true if the Poi has a geolocation
     */
    public static boolean hasGeolocation(DetailedTourOrPoi poi) {
        return poi.hasGeolocation();
    }

    /**
     * Requests the location permission and then opens directions from the current location to the Poi.
     *
     * @param activity the calling activity
     * @param poi the Poi to get directions to
     */
    public static void navigateFromCurrentLocation(final BaseActivity activity, final DetailedTourOrPoi poi) {
        activity.requestPermission(PermissionRequester.Permission.LOCATION, new PermissionRequester.OnFinishedListener() {
            @Override
            public void onFinished() {
                // The listener starts from the completion callback, so the location is read only
                // after the permission request has finished.
                new NavigationLocationListener(activity, poi).start();
            }
        });
    }

    /**
     *
     * @param poi the Poi to check against
     * @return true if we can create an intent link to center the map at a Poi
     */
    public static boolean canShowOnMap(DetailedTourOrPoi poi) {
        return poi.hasGeolocation();
    }

    /**
     * Opens a turn by turn navigation app.
     *
     * @param context the calling context
     * @param poi the Poi to navigate to
     */
    public static void openNavigation(Activity context, DetailedTourOrPoi poi) {
        // The google.navigation: URI is handed to startActivitySafely, which starts whichever app
        // handles it.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + poi.getLocationForNavigation()));
        IntentHeaderHelper.startActivitySafely(context, intent);
    }

    /**
     * @param poi the Poi to check
     * @return true if the Poi has a phone number
     */
    public static boolean hasPhone(DetailedTourOrPoi poi) {
        // A phone value of "/" counts as no number, matching the check in saveContact.
        return poi.getPhone() != null && !poi.getPhone().equals("/");
    }

    /**
     * Sets up a phone call.
     *
     * @param activity the current activity, depending on the situation this can be the parent of a fragment
     * @param poi the Poi to check
     */
    public static void dialPhone(Activity activity, DetailedTourOrPoi poi) {
        StringBuffer formattedPhone = new StringBuffer("");
        String phone = poi.getPhone();
        if (phone != null) {
            for (int i = 0; i < phone.length(); i++) {
                // Example: "+49 (0)89/123" becomes "0049089123". The '+' adds "00", and the
                // brackets, spaces and slash are dropped.
                if (phone.charAt(i) == '+') {
                    formattedPhone.append("00");
                }
                if (Character.isDigit(phone.charAt(i))) {
                    formattedPhone.append(phone.charAt(i));
                }
            }
            // A null phone starts nothing.
            Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: " + formattedPhone.toString()));
            activity.startActivity(call);
        }
    }

    /**
     * @param poi the Poi to check
     * @return true if an email could be generated
     */
    public static boolean hasEmail(DetailedTourOrPoi poi) {
        return poi.getEmail() != null;
    }

    /**
     * Sends an email.
     *
     * @param activity the current activity, depending on the situation this can be the parent of a fragment
     * @param poi the Poi to check
     */
    public static void sendEmail(Activity activity, DetailedTourOrPoi poi) {
        String email = poi.getEmail();
        if (email != null) {
            Intent send = new Intent(Intent.ACTION_SEND);
            // The chooser lets the user pick the mail app; a null e-mail starts nothing.
            send.setType("plain/text");
            send.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.E_mail_schreiben_mit___)));
        }
    }

    /**
     * @param poi the Poi to check
     * @return true if any kind of contact info can be added to the device address book
     */
    public static boolean hasContactInfo(DetailedTourOrPoi poi) {
        // Any non-null field counts here, even a phone of "/", which saveContact then leaves out.
        return poi.getPhone() != null || poi.getEmail() != null || poi.getFax() != null
                || poi.getAddress() != null;
    }

    /**
     * Sets up a save contact prompt.
     *
     * @param activity the current activity, depending on the situation this can be the parent of a fragment
     * @param poi the Poi to check
     */
    public static void saveContact(Activity activity, DetailedTourOrPoi poi) {
        String name = poi.getTitle();

        StringBuffer phone = new StringBuffer();
        String phoneNumber = poi.getPhone();
        if (phoneNumber != null && !phoneNumber.equals("/")) {
            for (int i = 0; i < phoneNumber.length(); i++) {
                if (phoneNumber.charAt(i) == '+') {
                    phone.append("00");
                }
                if (Character.isDigit(phoneNumber.charAt(i))) {
                    phone.append(phoneNumber.charAt(i));
                }
            }
        }
        else phoneNumber = "";

        String faxNumber = poi.getFax();
        StringBuffer fax = new StringBuffer("");
        if (faxNumber != null && !faxNumber.equals("/")) {
            // A fax given only as "/suffix" borrows the phone's part before its first '/'.
            // Example: phone "089/12345" and fax "/12346" give "089/12346", stored as "08912346".
            if (faxNumber.startsWith("/") && phoneNumber.contains("/")) {
                faxNumber = phoneNumber.substring(0, phoneNumber.indexOf('/')) + faxNumber;
            }
            for (int i = 0; i < faxNumber.length(); i++) {
                if (faxNumber.charAt(i) == '+') {
                    fax.append("00");
                }
                if (Character.isDigit(faxNumber.charAt(i))) {
                    fax.append(faxNumber.charAt(i));
                }
            }
        }

        String email = poi.getEmail();

        String address = new String();
        Address postalAddress = poi.getAddress();
        String houseNumber;
        // The parts are joined with single spaces and empty ones are skipped. Example: street
        // "Hauptstr", number "5", zip "39100" and town "Bozen" give "Hauptstr 5 39100 Bozen".
        if (postalAddress != null) {
            String street = postalAddress.getStreet();
            String town = postalAddress.getTown();
            String zip = postalAddress.getZipCode();
            if (street != null && street.length() > 0) {
                houseNumber = postalAddress.getHouseNumber();
                if (houseNumber != null && houseNumber.length() > 0) {
                    address = address.concat(street.concat(" " + houseNumber) + " ");
                }
                else address = address.concat(street + " ");
            }
            if (zip != null && zip.length() > 0) {
                address = address.concat(zip + " ");
            }
            if (town != null && town.length() > 0) {
                address = address.concat(town);
            }
        }
        // Removes the trailing space that is left when the town is missing.
        address = address.trim();

        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        // Each contact field is added only when it is non-empty, typed as work phone, work fax,
        // work address or work e-mail.
        if (phone.length() > 0) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone.toString());
        }
        if (fax.length() > 0) {
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, fax.toString());
        }
        if (address.length() > 0) {
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
        }
        if (email != null && email.length() > 0) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        }
        activity.startActivity(intent);
    }

    /**
     * A task that creates and opens an intent in the default map app that shows turn by turn directions
     * from the current user's location to the given Poi.
     */
    private static class NavigationLocationListener implements LocationTracker.LocationObserver {

        private DetailedTourOrPoi poi;
        private BaseActivity activity;
        /**
         * Set on the first launch and never cleared, so later location callbacks do not open a
         * second chooser.
         */
        private Intent navigationIntent;

        public NavigationLocationListener(BaseActivity activity, DetailedTourOrPoi poi) {
            this.activity = activity;
            this.poi = poi;
        }

        public void start() {
            // A known location opens directions at once. Otherwise a loading message is shown and
            // the listener waits for the tracker's callbacks.
            Location location = LocationTracker.getInstance().getLocation();
            if (location != null) {
                navigateTo(location);
            }
            else {
                if (activity != null && activity.isActive()) {
                    activity.showLoadingMessage(R.string.Standort_wird_bestimmt___, true);
                }
                LocationTracker.getInstance().addCoarseObserver(this);
            }
        }

        @Override
        public void onFineLocation(Location location) {
            navigateTo(location);
        }

        @Override
        public void onLocation(Location location) {
            navigateTo(location);
        }

        private void navigateTo(Location location) {
            if (location != null) {
                // Unregistering before launching keeps later fixes from calling back into this
                // listener.
                LocationTracker.getInstance().removeCoarseObserver(this);
                launchMaps(location);
            }
        }

        private void launchMaps(Location location) {
            // Nothing is launched if the activity is inactive or the Poi is null.
            if (activity != null && activity.isActive() && poi != null && navigationIntent == null) {
                navigationIntent = new Intent(
                        android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?" + "&saddr=" + location.getLatitude() + ","
                                + location.getLongitude() + "&daddr=" + poi.getLocationForNavigation())
                );
                activity.hideLoadingMessage();
                activity.startActivity(Intent.createChooser(navigationIntent, activity.getString(R.string.Anfahrt_planen_mit___)));
            }
        }
    }

}
