// Stand-in for the Facebook SDK's Sharer (not served: the SDK does not resolve).
package com.facebook.share;

public interface Sharer {

    /** A finished share: the id of the post made. */
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
