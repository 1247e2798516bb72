package com.teldavo.readably.utils;

import com.bumptech.glide.RequestBuilder;

/**
 * The image request that the navigation rows and the preloader share.
 */
public class GlideRequests<T> extends RequestBuilder<T> {
    public GlideRequests(Class<T> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }
}
