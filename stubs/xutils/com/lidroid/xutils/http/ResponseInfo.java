// Stand-in for xUtils 2 (no registry serves it): a request's answer.
package com.lidroid.xutils.http;

/**
 * Holds only the result, while xUtils 2 also gives statusCode and headers.
 */
public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
