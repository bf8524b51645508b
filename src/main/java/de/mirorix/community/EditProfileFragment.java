/*
 * Lets the user edit their own community profile: names, about text, link fields, favoured
 * activities, qualifications and the profile and background images. The profile lives in the
 * profile field and, between view lifecycles, in the fragment arguments under "userprofile".
 * onCreateView restores it from there when it is unset, onStop copies the edit fields back through
 * getProfile and stores it, and onResume refills the fields. Activities and qualifications are
 * picked in GroupedMenuActivity and come back through onActivityResult, which updates the profile
 * directly. Images are chosen through a dialog whose outcome is written into the ImageInfo tagged
 * on the pending image view.
 */
package de.mirorix.community;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.zendelix.eggental.R;
import com.zendelix.framework.dialog.AlertDialogFragment;
import com.zendelix.framework.dialog.DialogResults;
import com.zendelix.framework.menutree.MenuTree;
import com.zendelix.framework.result.ActivityResults;
import com.zendelix.framework.util.StringUtils;
import com.zendelix.framework.views.InflatedView;
import com.zendelix.framework.views.ListButton;
import com.zendelix.framework.views.Separator;

import de.mirorix.activities.GroupedMenuActivity;
import de.mirorix.activity.FilterBuilder;
import de.mirorix.activity.RoutePlannerMenu;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.framework.EditTextGuard;
import de.mirorix.helpers.AppLog;
import de.mirorix.images.GalleryIntents;
import de.mirorix.images.ImageDisplay;
import de.mirorix.images.ImageUtils;
import de.mirorix.model.ImageInfo;
import de.mirorix.objects.Property;
import de.mirorix.views.DialogListeners;

import java.util.ArrayList;
import java.util.HashSet;

public class EditProfileFragment extends BaseFragment {

    private EditText forenameEdit;
    private EditText lastnameEdit;
    private EditText aboutMeEdit;
    private EditText websiteEdit;
    private EditText googleEdit;
    private EditText facebookEdit;
    private EditText twitterEdit;
    private EditText instagramEdit;
    private EditText youtubeEdit;
    private EditText xingEdit;
    private EditText linkedInEdit;

    /**
     * The profile being edited. getProfile copies the edit texts into it, onActivityResult changes
     * its lists, and the image picker changes the ImageInfo objects it holds, all in place.
     */
    private UserProfile profile;

    /**
     * Image view targeted by the open picker; its tag holds the ImageInfo that a delete or a
     * picked uri is written to. It is set in showImagePicker and cleared in setPickedImage once a
     * picked image has been applied.
     */
    private ImageView pendingImage;

    /**
     * Placeholder icon shown over the background image while no custom background exists; it is
     * null when the profile image is being changed.
     */
    private View pendingView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        InflatedView inflatedView = InflatedView.inflate(R.layout.community_editmyprofile_fragment, inflater, container);
        // When setProfile was not called before the view is built, the profile is taken from the
        // "userprofile" argument, which onStop keeps current.
        if (profile == null) {
            restoreProfile(getArguments());
        }
        EditTextGuard guard = new EditTextGuard(getContext());
        forenameEdit = inflatedView.findEditText(R.id.forename_edit);
        guard.guardEditText(forenameEdit);
        lastnameEdit = inflatedView.findEditText(R.id.lastname_edit);
        guard.guardEditText(lastnameEdit);
        aboutMeEdit = inflatedView.findEditText(R.id.aboutme_edit);
        guard.guardEditText(aboutMeEdit);
        ((Separator) inflatedView.findView(R.id.separator_activities)).setText(getString(R.string.Aktivitaeten) + " / " + getString(R.string.Qualifikationen));
        ((ListButton) inflatedView.findView(R.id.activities)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                openActivitiesMenu();
            }
        });
        ((ListButton) inflatedView.findView(R.id.select_qualifications_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                openSpecialQualificationsMenu();
            }
        });
        websiteEdit = inflatedView.findEditText(R.id.website_edit);
        guard.guardEditText(websiteEdit);
        googleEdit = inflatedView.findEditText(R.id.google_edit);
        guard.guardEditText(googleEdit);
        facebookEdit = inflatedView.findEditText(R.id.facebook_edit);
        guard.guardEditText(facebookEdit);
        twitterEdit = inflatedView.findEditText(R.id.twitter_edit);
        guard.guardEditText(twitterEdit);
        instagramEdit = inflatedView.findEditText(R.id.instagram_edit);
        guard.guardEditText(instagramEdit);
        youtubeEdit = inflatedView.findEditText(R.id.youtube_edit);
        guard.guardEditText(youtubeEdit);
        xingEdit = inflatedView.findEditText(R.id.xing_edit);
        guard.guardEditText(xingEdit);
        linkedInEdit = inflatedView.findEditText(R.id.linked_in_edit);
        guard.guardEditText(linkedInEdit);
        final ImageView profileImage = inflatedView.findView(R.id.profile_image);
        final ImageView backgroundImage = inflatedView.findView(R.id.background_image);
        final View backgroundIcon = inflatedView.findView(R.id.background_icon);
        // Only a custom, non-deleted image replaces the layout's default, and the background icon
        // is hidden once a real background is shown.
        if (profile.hasCustomProfileImage()) {
            ImageDisplay.displayThumbnail(getContext(), profile.getProfileImage(), profileImage);
        }
        if (profile.hasCustomBackgroundImage()) {
            ImageDisplay.displayFullscreen(getContext(), profile.getBackgroundImage(), backgroundImage);
            backgroundIcon.setVisibility(View.GONE);
        }
        // Both listeners pass the views on so the picker can update them in place after a choice.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                chooseProfileImage(profileImage);
            }
        });
        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                chooseBackgroundImage(backgroundImage, backgroundIcon);
            }
        });
        return inflatedView.getView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills the fields on every resume, so values that getProfile wrote back in onStop
        // reappear after the view is recreated.
        fillFields();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Writing into the arguments bundle rather than saved instance state lets onCreateView
        // find the edited profile again when the view is rebuilt while the fragment and its
        // arguments remain.
        saveProfileToBundle(getArguments());
    }

    /**
     * When the view exists, all text fields are copied into the held profile first, with link
     * fields normalised, so calling this changes that profile. Without a view it falls back to the
     * "userprofile" argument, which may be null if nothing was stored yet.
     */
    public UserProfile getProfile() {
        if (forenameEdit != null && profile != null) {
            profile.setForename(forenameEdit.getText().toString());
            profile.setLastname(lastnameEdit.getText().toString());
            profile.setAboutMe(aboutMeEdit.getText().toString());
            profile.setWeb(normalizeUrl(websiteEdit.getText().toString()));
            profile.setGoogle(normalizeUrl(googleEdit.getText().toString()));
            profile.setFacebook(normalizeUrl(facebookEdit.getText().toString()));
            profile.setTwitter(normalizeUrl(twitterEdit.getText().toString()));
            profile.setInstagram(normalizeUrl(instagramEdit.getText().toString()));
            profile.setYoutube(normalizeUrl(youtubeEdit.getText().toString()));
            profile.setXing(normalizeUrl(xingEdit.getText().toString()));
            profile.setLinkedIn(normalizeUrl(linkedInEdit.getText().toString()));
            return profile;
        }
        return getArguments().getParcelable("userprofile");
    }

    private String normalizeUrl(String url) {
        if(!StringUtils.isNotBlank(url)) {
            return "";
        }
        if(!url.trim().startsWith("http://") && !url.trim().startsWith("https://")) {
            return "https://" + url.trim();
        }

        return url.trim();
    }

    /**
     * Null is ignored, so a profile already held is never cleared by a missing argument.
     */
    public void setProfile(UserProfile profile) {
        if (profile != null) {
            this.profile = profile;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 3 comes from the activities menu, 4 from the qualifications menu and 771
        // from the gallery picker. Other codes, and results the helper rejects, change nothing.
        if (ActivityResults.isResultOk(resultCode, data)) {
            switch (requestCode) {
                case 3:
                    MenuTree tree = data.getParcelableExtra("menu_tree");
                    if (tree != null) {
                        // The checked paths replace the favoured sports completely.
                        profile.setFavouredSports(tree.collectCheckedPaths());
                    }
                    break;
                case 4:
                    MenuTree menuTree = data.getParcelableExtra("menu_tree");
                    if (menuTree != null) {
                        // Removal runs before adding, so an id returned by both calls ends up in
                        // the profile. addQualifications skips ids already present, so no
                        // duplicates arise.
                        profile.removeQualifications(menuTree.collectCheckedIds(false));
                        profile.addQualifications(menuTree.collectCheckedIds(true));
                    }
                    break;
                case 771:
                    final Uri imageUri = data.getData();
                    if (imageUri != null) {
                        setPickedImage(imageUri);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void chooseProfileImage(final ImageView profileImage) {
        showImagePicker(profile.getProfileImage(), profileImage, null, R.drawable.default_user, R.string.Profilbild_aendern);
    }

    public void chooseBackgroundImage(final ImageView backgroundImage, final View backgroundIcon) {
        showImagePicker(profile.getBackgroundImage(), backgroundImage, backgroundIcon, 0, R.string.Hintergrundbild_aendern);
    }

    /**
     * Stores the target view, with its current ImageInfo as tag, before the dialog opens, because
     * the choice is handled later, possibly after another activity returns. The delete item is
     * added only for an existing, non-deleted image, so index 2 can be selected only in that case.
     */
    private void showImagePicker(ImageInfo currentImage, final ImageView imageView, final View iconView, final int defaultResource, final int dialogTitleRes) {
        pendingImage = imageView;
        pendingImage.setTag(currentImage);
        pendingView = iconView;
        final ArrayList<String> actions = new ArrayList<>();
        actions.add(getString(R.string.Foto_aufnehmen));
        actions.add(getString(R.string.Aus_Bibliothek_waehlen));
        if (currentImage.hasContent() && !currentImage.isDeleted()) {
            actions.add(getString(R.string.Bild_loeschen));
        }
        AlertDialogFragment dialog = AlertDialogFragment.newBuilder().setTitle(dialogTitleRes).setItems(actions).setNegativeButton(R.string.Abbrechen).create(true);
        showDialog(dialog, DialogListeners.wrap(new DialogResults.ResultHandler() {
            @Override
            public boolean onResult(final int requestCode, final DialogResults.ButtonAction result, final Intent dialogResult) {
                if (result == DialogResults.ButtonAction.ITEM_SELECTED) {
                    switch (DialogResults.getSelectedIndex(dialogResult)) {
                        case 0:
                            GalleryIntents.launchCamera(EditProfileFragment.this);
                            break;
                        case 1:
                            Intent intent2 = GalleryIntents.createImagePickerIntent();
                            // Code 771 sends the picked uri through onActivityResult to
                            // setPickedImage.
                            startActivityForResult(intent2, 771);
                            break;
                        case 2:
                            if(pendingImage != null) {
                                // Deleting resets the view to the default drawable (0 for the
                                // background, which leaves it without an image), shows the
                                // placeholder icon again and marks the shared ImageInfo deleted,
                                // so hasCustomProfileImage or hasCustomBackgroundImage then
                                // reports false.
                                pendingImage.setImageResource(defaultResource);
                            }
                            if(pendingView != null) {
                                pendingView.setVisibility(View.VISIBLE);
                            }
                            ((ImageInfo) pendingImage.getTag()).markDeleted();
                            break;
                    }
                }
                return true;
            }
        }));
    }

    /**
     * The drawable is shown at once and the uri is stored in the tagged ImageInfo, which is the
     * same object the profile holds. Tag and pending references are cleared afterwards, so a
     * further result without a new picker call is ignored.
     */
    private void setPickedImage(Uri resultUri) {
        if (pendingImage != null && pendingImage.getTag() != null) {
            pendingImage.setImageDrawable(ImageUtils.loadDrawable(getActivity(), resultUri));
            ((ImageInfo) pendingImage.getTag()).setUri(resultUri);
            pendingImage.setTag(null);
            pendingImage = null;
            if(pendingView != null) {
                pendingView.setVisibility(View.GONE);
                pendingView = null;
            }
        }
    }

    /**
     * Goes through getProfile so the current field contents are stored; nothing is written when no
     * profile is available.
     */
    private void saveProfileToBundle(Bundle outState) {
        UserProfile profile = getProfile();
        if (profile != null) {
            outState.putParcelable("userprofile", profile);
        }
    }

    private void restoreProfile(Bundle savedInstanceState) {
        setProfile((UserProfile) savedInstanceState.getParcelable("userprofile"));
    }

    private void fillFields() {
        AppLog.error(getClass(), "Profile: updating profile: " + profile.getFavouredSports().size());
        // Skips filling when the views have not been created yet.
        if (forenameEdit != null && profile != null) {
            forenameEdit.setText(profile.getForename());
            lastnameEdit.setText(profile.getLastname());
            aboutMeEdit.setText(profile.getAboutMe());
            fillLinkFields();
        }
    }

    private void openActivitiesMenu() {
        // The menu opens only when the "sports" argument is present. The current favoured sports
        // are handed over as a set of checked entries for the tree.
        RoutePlannerMenu sportsMenu = (RoutePlannerMenu) getArguments().getParcelable("sports");
        if (sportsMenu != null) {
            final Intent intent = new Intent(getActivity(), GroupedMenuActivity.class);
            HashSet<String> checkedActivities = new HashSet(profile.getFavouredSports());

            intent.putExtra("menu_tree", sportsMenu.buildMenu(getString(R.string.Aktivitaeten), checkedActivities));
            // Multiple selection without auto-finish, so the user confirms the whole selection;
            // the result arrives with request code 3.
            intent.putExtra("single_selection", false);
            intent.putExtra("auto_finish_selection", false);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Second step of qualification selection. It builds the full qualification tree for the chosen
     * special tree with the profile's current qualifications, shows the special tree's title as
     * subtitle and returns with request code 4. Nothing opens when the builder returns null.
     */
    private void openQualificationsMenu(MenuTree specialTree) {
        Property qualificationsProperty = (Property) getArguments().getParcelable("qualifications");
        final MenuTree qualificationsTree = FilterBuilder.buildQualificationTree(getContext(), qualificationsProperty, profile.getQualifications(), specialTree);
        if (qualificationsTree != null) {
            final Intent intent = new Intent(getActivity(), GroupedMenuActivity.class);
            intent.putExtra("actionbar_subtitle", specialTree.getTitle());
            intent.putExtra("menu_tree", qualificationsTree);
            intent.putExtra("single_selection", false);
            intent.putExtra("auto_finish_selection", false);
            startActivityForResult(intent, 4);
        }
    }

    /**
     * Public so the link fields can be refilled on their own; it expects the views from
     * onCreateView and a non-null profile.
     */
    public void fillLinkFields() {
        websiteEdit.setText(profile.getWeb());
        googleEdit.setText(profile.getGoogle());
        facebookEdit.setText(profile.getFacebook());
        twitterEdit.setText(profile.getTwitter());
        instagramEdit.setText(profile.getInstagram());
        youtubeEdit.setText(profile.getYoutube());
        xingEdit.setText(profile.getXing());
        linkedInEdit.setText(profile.getLinkedIn());
    }

    /**
     * First step of qualification selection. A single-choice dialog lists the special
     * qualification groups, and a selected group opens openQualificationsMenu; cancelling or an
     * empty selection does nothing.
     */
    private void openSpecialQualificationsMenu() {
        Property qualificationsProperty = (Property) getArguments().getParcelable("qualifications");
        MenuTree specialTree = FilterBuilder.buildSpecialQualifications(getContext(), qualificationsProperty);
        AlertDialogFragment dialog = AlertDialogFragment.newBuilder().setTitle(getString(R.string.Besondere_Qualifikationen)).setNegativeButton(R.string.Abbrechen).setItems(specialTree).setSingleChoice(true).create(true);

        showDialog(dialog, DialogListeners.wrap(new DialogResults.ResultHandler() {
            @Override
            public boolean onResult(final int requestCode, final DialogResults.ButtonAction result, final Intent dialogResult) {
                if (result == DialogResults.ButtonAction.ITEM_SELECTED) {
                    MenuTree item = DialogResults.getSelectedItem(dialogResult);
                    if (item != null) {
                        openQualificationsMenu(item);
                    }
                }
                return true;
            }
        }));
    }
}
