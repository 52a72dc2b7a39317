package com.obvevex.model.mini.bean;

import android.net.Uri;

/**
 * One picture or video of the device's media store.
 */
public class MediaBean {
    private String name;
    private String path;
    private Uri contentUri;
    private String type;

    public MediaBean(String name, String path, Uri contentUri, String type) {
        this.name = name;
        this.path = path;
        this.contentUri = contentUri;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public String getType() {
        return type;
    }
}
