// Stand-in for the filter that draws the animation layer under the video (order -1): holds the layer.
package com.daasuu.epf.filter;

import android.content.Context;

import com.obvevex.stub.render.AnimationLayer;

public class Lottie2Filter extends LottieFilter {
    public Lottie2Filter(Context context, AnimationLayer layer) {
        super(context, layer);
    }
}
