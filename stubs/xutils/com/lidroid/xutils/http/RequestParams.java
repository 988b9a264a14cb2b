// Stand-in for xUtils 2 (no registry serves it): query, form and file parameters of a request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * There are no headers or stream bodies, while xUtils 2 also has addHeader.
 */
public class RequestParams {
    final List<String[]> query = new ArrayList<String[]>();
    final List<String[]> body = new ArrayList<String[]>();
    final List<Object[]> files = new ArrayList<Object[]>();

    public void addQueryStringParameter(String name, String value) {
        query.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        body.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        files.add(new Object[]{name, file});
    }

    public List<String[]> getQueryStringParams() {
        return query;
    }

    public List<String[]> getBodyParams() {
        return body;
    }

    public List<Object[]> getFileParams() {
        return files;
    }
}
