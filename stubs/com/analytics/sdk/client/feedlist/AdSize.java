// Stand-in for the JH aggregated ad SDK's feedlist.AdSize (width and height in dp).
package com.analytics.sdk.client.feedlist;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
