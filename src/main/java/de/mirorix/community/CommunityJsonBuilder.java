/*
 * Static helpers that assemble the JSON request bodies for community calls: token, login, password
 * reset and change, registration, profile edits, and condition POIs with their detail updates.
 * Each method fills a fresh JSONObject and returns it. A JSONException is printed and swallowed,
 * so callers get whatever keys were set before the failure instead of an exception. The secret and
 * token come from the community manager reached through Services. Images are embedded only when
 * they have a local Uri, and the POI and detail bodies add the createdIn meta block only when the
 * app config value is non-empty.
 */
package de.mirorix.community;

import android.os.Bundle;

import de.mirorix.application.AppSettings;
import de.mirorix.application.Services;
import de.mirorix.helpers.DateUtils2;
import de.mirorix.helpers.SessionManager;
import de.mirorix.images.ImageUtils;
import de.mirorix.model.ImageInfo;
import de.mirorix.objects.Images;
import de.mirorix.sync.ImageJsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityJsonBuilder {

	/**
	 * Body with only the token field; if the community manager returns a null token, org.json
	 * drops the key and the object stays empty.
	 */
	public static JSONObject buildToken() {
		JSONObject json = new JSONObject();

		try {
			json.put("token", Services.getCommunityManager().getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	public static JSONObject buildLogin(String username, String password) {
		JSONObject json = new JSONObject();

		try {
			json.put("username", username);
			json.put("password", password);
			// The secret from the community manager is sent with every login, alongside the plain
			// username and password.
			json.put("secret", Services.getCommunityManager().getSecret());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	public static JSONObject buildResetPassword(String email, String administration) {
		JSONObject json = new JSONObject();

		try {
			// The email address is sent under the username key.
			json.put("username", email);
			String mobileAppCommand = String.format("%s://community/resetpassword", administration);
			json.put("mobileAppCommand", mobileAppCommand);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	public static JSONObject buildRegistration(String forename, String lastname, String mail, String password,
			boolean newsLetter, String administration, String createdIn) {
		JSONObject json = new JSONObject();
		JSONObject jsonObjectAuth = new JSONObject();
		JSONObject jsonObjectConfig = new JSONObject();
		JSONObject jsonObjectMeta = new JSONObject();
		JSONObject jsonObjectMetaSystem = new JSONObject();
		try {
			json.put("forename", forename);
			json.put("lastname", lastname);
			json.put("email", mail);
			// Terms acceptance is always sent as true, and the single newsLetter flag sets both
			// newsletter options.
			jsonObjectConfig.put("acceptGTC", true);
			jsonObjectConfig.put("oaNewsletterCommon", newsLetter);
			jsonObjectConfig.put("oaNewsletterSpecial", newsLetter);
			json.put("configuration", jsonObjectConfig);
			// The email doubles as the login username inside the nested auth object, which also
			// carries the secret.
			jsonObjectAuth.put("username", mail);
			jsonObjectAuth.put("password", password);
			jsonObjectAuth.put("secret", Services.getCommunityManager().getSecret());
			json.put("auth", jsonObjectAuth);
			// Unlike buildPoi and buildDetail, the meta block is added here unconditionally, even
			// when createdIn is empty.
			jsonObjectMetaSystem.put("createdIn", createdIn);
			jsonObjectMeta.put("system", jsonObjectMetaSystem);
			json.put("meta", jsonObjectMeta);
			String mobileAppCommand = String.format("%s://community/activate", administration);
			json.put("mobileAppCommand", mobileAppCommand);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	public static JSONObject buildUsername(String email) {
		JSONObject json = new JSONObject();

		try {
			json.put("username", email);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	public static JSONObject buildChangePassword(Bundle args) {
		JSONObject json = new JSONObject();

		try {
			// Bundle keys are oldPassword, password and passwordRepeated; a missing key yields
			// null, and putting null makes org.json leave that field out.
			json.put("oldPassword", args.get("oldPassword"));
			json.put("newPassword", args.get("password"));
			json.put("newPasswordRetyped", args.get("passwordRepeated"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	public static JSONObject buildNewPassword(Bundle args) {
		JSONObject json = new JSONObject();

		try {
			json.put("newPassword", args.get("password"));
			json.put("newPasswordRetyped", args.get("passwordRepeated"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	public static JSONObject buildProfile(UserProfile oldProfile, UserProfile newProfile) {
		JSONObject json = new JSONObject();

		try {
			// Scalar fields are always taken from newProfile whether or not they changed; a null
			// value leaves that key out.
			json.put("forename", newProfile.getForename());
			json.put("lastname", newProfile.getLastname());
			json.put("gender", newProfile.getGender());
			json.put("aboutMe", newProfile.getAboutMe());
			if (newProfile.getBirthday() != null) {
				json.put("birthday", newProfile.getBirthday());
			}

			JSONObject jsonAddress = new JSONObject();
			jsonAddress.put("zipcode", newProfile.getZipCode());
			jsonAddress.put("town", newProfile.getTown());
			json.put("address", jsonAddress);

			json.put("homebase", newProfile.getHomeRegion());
			json.put("web", newProfile.getWeb());
			json.put("google", newProfile.getGoogle());
			json.put("twitter", newProfile.getTwitter());
			json.put("facebook", newProfile.getFacebook());
			json.put("instagram", newProfile.getInstagram());
			json.put("youtube", newProfile.getYoutube());
			json.put("xing", newProfile.getXing());
			json.put("linkedIn", newProfile.getLinkedIn());

			ImageInfo profileImage = newProfile.getProfileImage();
			// Only a newly picked image with a local Uri is uploaded, read from the Uri as Base64;
			// the mimeType is always sent as image/jpeg.
			if (profileImage.hasUri()) {
				JSONObject image = new JSONObject();
				image.put("title", "Profile");
				image.put("mimeType", "image/jpeg");
				image.put("data", ImageUtils.uriToBase64(profileImage.getUri()));

				json.put("profileImage", image);
			}

			ImageInfo backgroundImage = newProfile.getBackgroundImage();
			if (backgroundImage.hasUri()) {
				JSONObject image = new JSONObject();
				image.put("title", "Background");
				image.put("mimeType", "image/jpeg");
				image.put("data", ImageUtils.uriToBase64(backgroundImage.getUri()));

				json.put("backgroundImage", image);
			}

			// oldProfile is consulted only here: the sports and qualifications lists are sent just
			// when they differ from it.
			if (newProfile.differsInSports(oldProfile)) {
				json.put("favouredSports", new JSONArray(newProfile.getFavouredSports()));
			}

			if (newProfile.differsInQualifications(oldProfile)) {
				json.put("outdoorQualifications", new JSONArray(newProfile.getQualifications()));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	public static JSONObject buildPoi(Condition condition) {
		JSONObject json = new JSONObject();

		try {
			// A location must be set; a null one throws NullPointerException, which the
			// JSONException handler does not catch.
			json.put("title", condition.getTitle());
			json.put("geometry", SessionManager.formatCoordinate(condition.getLocation().getLatitude(), condition.getLocation().getLongitude()));

			if (condition.hasDescription()) {
				json.put("longText", condition.getDescription());
			}

			// The phone number is written to riskDescription, the email to weatherDescription and
			// the website to a one-element relatedOOI array.
			if (condition.hasPhone()) {
				json.put("riskDescription", condition.getPhone());
			}

			if (condition.hasEmail()) {
				json.put("weatherDescription", condition.getEmail());
			}

			if (condition.hasWebsite()) {
				JSONArray webs = new JSONArray();
				webs.put(condition.getWebsite());
				json.put("relatedOOI", webs);
			}

			if (condition.hasTimestamp()) {
				// The inspection day is sent as a UTC-formatted timestamp.
				json.put("dayOfInspection", DateUtils2.formatUtc(condition.getTimestamp()));
			}

			String createdIn = AppSettings.getAppConfig().getCreatedIn();

			// The meta block is added only when the app config supplies a non-null, non-empty
			// createdIn.
			if (createdIn != null && !createdIn.equals("")) {
				JSONObject system = new JSONObject();
				system.put("createdIn", createdIn);

				JSONObject meta = new JSONObject();
				meta.put("system", system);

				json.put("meta", meta);
			}

			if (condition.hasEntries()) {
				JSONObject images = new JSONObject();
				JSONArray imageData = new JSONArray();

				// Entries without a local Uri are skipped, so the image array can be empty even
				// when hasEntries is true; each kept entry is passed with its Uri string to
				// ImageJsonBuilder.
				for (int i = 0; i < condition.getEntryCount(); i++) {
					ImageInfo imageInfo = condition.getEntry(i);
					// only upload image if we have image uri
					if (imageInfo.hasUri()) {
						JSONObject image = ImageJsonBuilder.imageDataToJson(new Images.Image(imageInfo),
								imageInfo.getUriString());
						imageData.put(image);
					}
				}

				images.put("image", imageData);

				json.put("images", images);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Every field is optional, and the meta and image rules match buildPoi, so an update with no
	 * description, related data, assessment or images carries at most the meta block.
	 */
	public static JSONObject buildDetail(ConditionUpdate condition) {
		JSONObject json = new JSONObject();

		try {
			if (condition.hasDescription()) {
				json.put("description", condition.getDescription());
			}

			if (condition.hasRelatedData()) {
				json.put("relatedData", condition.getRelatedData());
			}

			if (condition.hasAssessment()) {
				json.put("assessment", condition.getAssessment());
			}

			String createdIn = AppSettings.getAppConfig().getCreatedIn();

			if (createdIn != null && !createdIn.equals("")) {
				JSONObject system = new JSONObject();
				system.put("createdIn", createdIn);

				JSONObject meta = new JSONObject();
				meta.put("system", system);

				json.put("meta", meta);
			}

			if (condition.hasImages()) {
				JSONObject images = new JSONObject();
				JSONArray imageData = new JSONArray();

				for (int i = 0; i < condition.getImageCount(); i++) {
					ImageInfo imageInfo = condition.getImage(i);
					if (imageInfo.hasUri()) {
						JSONObject image = ImageJsonBuilder.imageDataToJson(new Images.Image(imageInfo),
								imageInfo.getUriString());
						imageData.put(image);
					}
				}

				images.put("image", imageData);

				json.put("images", images);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
}
