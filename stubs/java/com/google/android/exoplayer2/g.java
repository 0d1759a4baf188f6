// Stand-in for ExoPlayer 2's ExoPlayerFactory (shrunk name g, as RadioPlayer calls it).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.c.c;

public final class g {

    public static z a(Context context, c trackSelector) {
        return new z(trackSelector);
    }
}
