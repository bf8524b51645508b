/*
 * Keeps the user's locally stored comments in step with the server. With no stored comments it
 * downloads the full list; otherwise it asks only for comments changed since the basket key and
 * merges them into the stored set. Fetched comments are resolved through the content manager
 * before saving, and cancellation is checked between each network and storage step.
 */
package de.mirorix.sync;

import android.content.Context;

import de.mirorix.api.ApiClient;
import de.mirorix.api.ApiRequest;
import de.mirorix.api.ContentManager;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.Comment;
import de.mirorix.objects.Comments;

import java.io.SyncFailedException;
import java.util.HashSet;
import java.util.Set;

public class CommentSyncTask extends BasketSyncBase {

    private ApiClient apiClient;
    private ContentManager contentManager;

    public CommentSyncTask(Context context) {
        super(context);
        apiClient = ApiClient.getInstance(context);
        contentManager = ContentManager.getInstance(context);
    }

    /**
     * A null or empty stored set leads to the full download. In the update path an empty or null
     * change set saves nothing and leaves the change basket uncleared, while in the full path even
     * an empty list is saved and the basket cleared.
     */
    public void syncComments(TourSyncTask syncAdapter) throws SyncFailedException {
        Set<Comment> storedComments = null;
        if (!syncAdapter.isCancelled()) {
            storedComments = contentManager.getComments(false);
        }
        if (!syncAdapter.isCancelled()) {
            if (storedComments != null && !storedComments.isEmpty()) {
                // update
                String basketKey = apiClient.getBasketKey(getBasketType());
                Set<Comment> modifiedComments = fetchComments(getClient().userCommentsModifiedUrl(basketKey));
                if (modifiedComments != null && !modifiedComments.isEmpty() && !syncAdapter.isCancelled()) {
                    storedComments.addAll(modifiedComments);
                    contentManager.saveComments(storedComments);
                    // The server-side change basket is cleared only once the comments are saved.
                    apiClient.clearBasket(getBasketType());
                }
            } else {
                // fetch all
                Set<Comment> comments = fetchComments(getClient().userCommentsUrl());
                if (comments != null && !syncAdapter.isCancelled()) {
                    contentManager.saveComments(comments);
                    apiClient.clearBasket(getBasketType());
                }
            }
        }
    }

    @Override
    protected BasketType getBasketType() {
        return BasketType.MYCOMMENTS;
    }

    /**
     * Returns null when the response or its comment list is missing; otherwise copies the list
     * into a HashSet, which drops entries equal to each other, before resolving.
     */
    private Set<Comment> fetchComments(String basketUrl) throws SyncFailedException {
        Set<Comment> result = null;
        Comments userComments = fetchAndParse(Comments.class, ApiRequest.get(basketUrl));
        if (userComments != null && userComments.getComments() != null) {
            Set<Comment> comments = new HashSet<>();
            comments.addAll(userComments.getComments());
            // The server-side change basket is cleared by the caller after the comments are saved.
            result = contentManager.resolveComments(comments);
        }
        return result;
    }

}
