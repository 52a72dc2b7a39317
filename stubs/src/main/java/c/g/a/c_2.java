// Stand-in for the renderer's timeline: the clips to compose, in order.
package c.g.a;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    private final List<d_2> clips = new ArrayList<>();

    /** Appends a clip. */
    public void c(d_2 clip) {
        clips.add(clip);
    }
}
