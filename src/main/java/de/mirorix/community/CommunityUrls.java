/*
 * Builds the relative paths and query strings of the community API on top of ApiExecutor, with
 * getRequestPath supplying the secure API base URL. User id and token come from the
 * CommunityManager fetched in the constructor and are read on every call, so each string reflects
 * the session at the moment it is built. The minimal user paths take any user id and carry no
 * token. A few methods wrap paths in GET ApiRequests instead of returning strings.
 */
package de.mirorix.community;

import android.content.Context;

import de.mirorix.api.ApiExecutor;
import de.mirorix.api.ApiRequest;
import de.mirorix.application.ApiUrls;
import de.mirorix.application.Services;

import java.util.Locale;

public class CommunityUrls extends ApiExecutor {

    /**
     * Fetched once in the constructor, so every URL of this instance reads from that one manager.
     */
    private CommunityManager session;

    public CommunityUrls(final Context c) {
        super(c);
        session = Services.getCommunityManager();
    }

    public String registerUrl() {
        // Uses the device's default locale, so a German locale gives "community/register?lang=de";
        // the other URLs use the config's content language instead.
        return String.format("community/register?lang=%s", Locale.getDefault().getLanguage());
    }

    public String loginUrl() {
        // The project id comes from the ApiExecutor config, as in logoutUrl and the tour URLs.
        return String.format("community/login?project=%s", getConfig().getProjectId());
    }

    public String logoutUrl() {
        return String.format("community/logout?project=%s", getConfig().getProjectId());
    }

    /**
     * Carries only the hash given by the caller and no token, so it does not depend on a logged-in
     * session.
     */
    public String changePasswordUrl(final String hash) {
        return String.format("community/changepassword?hash=%s", hash);
    }

    /**
     * User-scoped paths start with user/<userId> and carry the token; when the session returns
     * null, String.format writes the text "null" into the path.
     */
    public String userChangePasswordUrl() {
        return String.format("user/%s/changepassword?token=%s",
            session.getUserId(), session.getToken());
    }

    protected String userUrl() {
        return String.format("user/%s?token=%s&lang=%s",
            session.getUserId(), session.getToken(), getConfig().getContentLanguage());
    }

    /**
     * userUrl is protected, so callers outside subclasses and the package get the user request
     * only through this GET wrapper.
     */
    public ApiRequest userRequest() {
        return ApiRequest.get(userUrl());
    }

    public ApiRequest minimalUserRequest(String userId) {
        return ApiRequest.get(minimalUserUrl(userId));
    }

    public String profileImageUrl() {
        return String.format("user/%s/profileimage?token=%s",
            session.getUserId(), session.getToken());
    }

    public String backgroundImageUrl() {
        return String.format("user/%s/backgroundimage?token=%s",
            session.getUserId(), session.getToken());
    }

    /**
     * The conditions list is keyed by token and content language only, with no user id in the
     * path.
     */
    public String conditionsUrl() {
        return String.format("condition?token=%s&lang=%s",
            session.getToken(), getConfig().getContentLanguage());
    }

    public String conditionUrl(final String id) {
        return String.format("condition/%s?token=%s", id, session.getToken());
    }

    /**
     * id goes between the user and comment segments, with token and content language in the query.
     */
    public String conditionCommentUrl(final String id) {
        return String.format("user/%s/community/%s/comment?token=%s&lang=%s",
            session.getUserId(), id, session.getToken(), getConfig().getContentLanguage());
    }

    /**
     * All tour URLs pass edit=true and the project id; tourGeometryUrl also adds display=geometry.
     */
    public String tourEditUrl() {
        return String.format("tour?token=%s&lang=%s&project=%s&edit=true",
            session.getToken(), getConfig().getContentLanguage(), getConfig().getProjectId());
    }

    public String tourUrl(final String id) {
        return String.format("tour/%s?token=%s&lang=%s&project=%s&edit=true",
            id, session.getToken(), getConfig().getContentLanguage(), getConfig().getProjectId());
    }

    public String tourGeometryUrl(final String id) {
        return String.format("tour/%s?token=%s&lang=%s&project=%s&edit=true&display=geometry",
            id, session.getToken(), getConfig().getContentLanguage(), getConfig().getProjectId());
    }

    public String userToursUrl() {
        return String.format("user/%s/tours?token=%s", session.getUserId(), session.getToken());
    }

    /**
     * lastModifiedAfter is inserted as given, so the caller must supply it already in the form the
     * API takes.
     */
    public String userToursModifiedUrl(final String lastModifiedAfter) {
        return String.format("user/%s/tours?token=%s&lastModifiedAfter=%s", session.getUserId(), session.getToken(), lastModifiedAfter);
    }

    public String basketUrl() {
        return String.format("user/%s/basket?token=%s", session.getUserId(), session.getToken());
    }

    public String basketItemUrl(final String id) {
        return String.format("user/%s/basket/%s?token=%s",
            session.getUserId(), id, session.getToken());
    }


    /**
     * type and id become path segments: type "tour" with id "42" gives
     * user/<userId>/basket/tour/add/42?token=<token>.
     */
    public String basketAddUrl(final String type, final String id) {
        return String.format("user/%s/basket/%s/add/%s?token=%s",
            session.getUserId(), type, id, session.getToken());
    }

    public String basketRemoveUrl(final String type, final String id) {
        return String.format("user/%s/basket/%s/remove/%s?token=%s",
            session.getUserId(), type, id, session.getToken());
    }

    public String userCommentsUrl() {
        return String.format("user/%s/comments?token=%s", session.getUserId(), session.getToken());
    }

    public String userCommentsModifiedUrl(final String lastModifiedAfter) {
        return String.format("user/%s/comments?token=%s&lastModifiedAfter=%s", session.getUserId(), session.getToken(), lastModifiedAfter);
    }

    public String userConditionsUrl() {
        return String.format("user/%s/conditions?token=%s", session.getUserId(), session.getToken());
    }

    public String userConditionsModifiedUrl(final String lastModifiedAfter) {
        return String.format("user/%s/conditions?token=%s&lastModifiedAfter=%s", session.getUserId(), session.getToken(), lastModifiedAfter);
    }

    public String purchasesUrl() {
        return String.format("user/%s/purchases?token=%s", session.getUserId(), session.getToken());
    }

    /**
     * Private; reached through minimalUserRequest, and unlike the other minimal paths it adds the
     * content language.
     */
    private String minimalUserUrl(final String userId) {
        return String.format("user/%s?display=minimal&lang=%s", userId, getConfig().getContentLanguage());
    }

    public String minimalUserToursUrl(final String userId) {
        return String.format("user/%s/tours?display=minimal", userId);
    }

    public String minimalUserConditionsUrl(final String userId) {
        return String.format("user/%s/conditions?display=minimal", userId);
    }

    private String minimalUserCommentsUrl(final String userId) {
        return String.format("user/%s/comments?display=minimal", userId);
    }

    public ApiRequest minimalUserCommentsRequest(String userId) {
        return ApiRequest.get(minimalUserCommentsUrl(userId));
    }

    @Override
    public String getRequestPath() {
        return ApiUrls.getSecureApiBaseUrl();
    }
}
