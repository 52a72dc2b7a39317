// Stand-in for the renderer's animation layer (Lottie-like): holds the template's json, video view and timing, no drawing.
package com.obvevex.stub.render;

import android.widget.VideoView;

import com.google.gson.JsonParser;

public class AnimationLayer {
    private final String rootPath;
    private final int width;
    private VideoView videoView;
    private long duration;
    private int order;
    private boolean started;
    private float scale = 1f;

    private AnimationLayer(String rootPath, int width) {
        this.rootPath = rootPath;
        this.width = width;
    }

    /** Makes the layer from the animation json found in rootPath; its width is the json's "w". */
    public static AnimationLayer fromJson(String rootPath, String json) {
        return new AnimationLayer(rootPath, JsonParser.parseString(json).getAsJsonObject().get("w").getAsInt());
    }

    /** Sets the video view the layer is drawn over. */
    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    /** Sets the duration in ms. */
    public void setDuration(long ms) {
        duration = ms;
    }

    /** Sets the layer order relative to the video. */
    public void setOrder(int order) {
        this.order = order;
    }

    /** Starts the animation. */
    public void start() {
        started = true;
    }

    /** Sets the drawing scale. */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getIntrinsicWidth() {
        return width;
    }
}
