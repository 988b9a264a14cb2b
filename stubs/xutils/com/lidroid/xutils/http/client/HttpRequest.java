// Stand-in for xUtils 2 (no registry serves it): the request methods.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    /**
     * Has only GET and POST, where xUtils 2 also has PUT, DELETE, HEAD and others.
     */
    public enum HttpMethod {
        GET, POST
    }
}
