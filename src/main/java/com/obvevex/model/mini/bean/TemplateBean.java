package com.obvevex.model.mini.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One template of the feed and of the detail request. The JSON field names are the server's.
 */
public class TemplateBean implements Serializable {
    private String id;
    private String name;
    private Preview preview;
    private int likeRecord;
    private String shortCode;
    private String epUrl;
    private List<VideoBean> videos;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Preview getPreview() {
        return preview;
    }

    public int getLikeRecord() {
        return likeRecord;
    }

    public String getShortCode() {
        return shortCode;
    }

    public String getEpUrl() {
        return epUrl;
    }

    public List<VideoBean> getVideos() {
        return videos;
    }

    /**
     * Preview art: a still image and, for the feed, an animated GIF.
     */
    public static class Preview implements Serializable {
        private String image;
        private String dynamic;

        public String getImage() {
            return image;
        }

        public String getDynamic() {
            return dynamic;
        }
    }
}
