package com.obvevex.model.mini.base;

import com.obvevex.model.mini.bean.MediaBean;
import com.obvevex.model.mini.bean.SourceBean;
import com.obvevex.model.mini.bean.TemplateBean;
import com.obvevex.model.mini.bean.VideoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Event names and keys of the analytics, and the state of the edit that the screens share.
 */
public class AppConfig {
    public static final String keyId = "id";
    public static final String keyType = "type";
    public static final String keyIsInstall = "isInstall";

    public static final String eventTempShow = "temp_show";
    public static final String eventTempDownload = "temp_download";
    public static final String eventCreateVideoDownload = "create_video_download";
    public static final String eventHomepage = "homepage";
    public static final String eventEndpage = "endpage";
    public static final String eventFeedDownloadClick = "feed_download_click";
    public static final String eventFeedUseClick = "feed_use_click";
    public static final String eventTempShare = "temp_share";
    public static final String videoType = "video";

    /** Works folder of the current edit. */
    public static String lastKey;
    /** The feed, as MainActivity loaded it. */
    public static ArrayList<TemplateBean> templates = new ArrayList<>();
    /** Slots of the current template. */
    public static List<VideoBean> videos = new ArrayList<>();
    /** Slot index to the media chosen for it. */
    public static Map<Integer, SourceBean> sources = new HashMap<>();
    /** Folder name to its media, in the order the folders were found. */
    public static Map<String, List<MediaBean>> mediaGroups = new LinkedHashMap<>();
}
