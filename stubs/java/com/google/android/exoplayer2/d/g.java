// Stand-in for ExoPlayer 2's VideoListener (shrunk name d.g), as RadioPlayer implements it.
package com.google.android.exoplayer2.d;

public interface g {

    void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void b();
}
