/*
 * Comment systems a site can use; DISABLED is the fallback.
 */
package com.zalverel.config.type;

public enum CommentsSystem {
    DISABLED, WORDPRESS, DISQUS, FACEBOOK
}
