// Stand-in for the renderer's timeline: the clips to compose, in order.
package com.obvevex.stub.render;

import java.util.ArrayList;
import java.util.List;

public class Timeline {
    private final List<Clip> clips = new ArrayList<>();

    /** Appends a clip. */
    public void addClip(Clip clip) {
        clips.add(clip);
    }
}
