/*
 * Stand-in for the Facebook SDK's share.Sharer and its Result: a post made by a share, with an id
 * of the stand-in's own, "<user id>_<count of posts>".
 */
package com.facebook.share;

public interface Sharer {

    final class Result {
        private static int posts;

        private final String postId;

        public Result(String userId) {
            synchronized (Result.class) {
                postId = userId + "_" + (++posts);
            }
        }

        public String getPostId() {
            return postId;
        }
    }
}
