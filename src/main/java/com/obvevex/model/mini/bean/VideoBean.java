package com.obvevex.model.mini.bean;

import java.io.Serializable;

/**
 * One slot of a template: the image file it fills (relative to the works folder), its size in the
 * animation, and what kind of picture it wants.
 */
public class VideoBean implements Serializable {
    private String lottiePath;
    private boolean face;
    private boolean hair;
    private boolean onFace;
    private int lottieWidth;
    private int lottieHeight;

    public String getLottiePath() {
        return lottiePath;
    }

    public boolean isFace() {
        return face;
    }

    public boolean isHair() {
        return hair;
    }

    public boolean isOnFace() {
        return onFace;
    }

    public int getLottieWidth() {
        return lottieWidth;
    }

    public int getLottieHeight() {
        return lottieHeight;
    }
}
