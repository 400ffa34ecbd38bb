package com.android.base.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.base.application.BaseApp;

import java.io.IOException;
import java.io.InputStream;

public class AssetHelper {

    /**
     * Decodes an image from the app's assets; null when it is missing or not an image.
     */
    public static Bitmap loadBitmap(String assetName) {
        try (InputStream in = BaseApp.instance().getAssets().open(assetName)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
