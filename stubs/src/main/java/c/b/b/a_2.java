// Stand-in for the renderer's animation layer (Lottie-like): holds the template's json, video view and timing, no drawing.
package c.b.b;

import android.widget.VideoView;

import com.google.gson.JsonParser;

public class a_2 {
    private final String rootPath;
    private final int width;
    private VideoView videoView;
    private long duration;
    private int order;
    private boolean started;
    private float scale = 1f;

    private a_2(String rootPath, int width) {
        this.rootPath = rootPath;
        this.width = width;
    }

    /** Makes the layer from the animation json found in rootPath; its width is the json's "w". */
    public static a_2 M(String rootPath, String json) {
        return new a_2(rootPath, JsonParser.parseString(json).getAsJsonObject().get("w").getAsInt());
    }

    /** Sets the video view the layer is drawn over. */
    public void N(VideoView videoView) {
        this.videoView = videoView;
    }

    /** Sets the duration in ms. */
    public void P(long ms) {
        duration = ms;
    }

    /** Sets the layer order relative to the video. */
    public void R(int order) {
        this.order = order;
    }

    /** Starts the animation. */
    public void J() {
        started = true;
    }

    /** Sets the drawing scale. */
    public void H(float scale) {
        this.scale = scale;
    }

    public int getIntrinsicWidth() {
        return width;
    }
}
