/*
 * Bitmap utilities built on Glide loading through ImageLoader and on Canvas drawing. overlayBitmap
 * and drawText leave their input bitmap unchanged: each draws it onto a new ARGB_8888 bitmap of
 * the same size and draws on that copy. downloadAvatar loads a URL asynchronously, scales the
 * result with scaleBitmap and hands it to an AvatarCallback. It substitutes the bundled default
 * avatar when the URL is empty or loading fails.
 */
package com.ixlabex.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.base.glide.ImageLoader;
import com.android.base.util.TextUtil;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixlabex.framework.application.App;
import com.ixlabex.wjnc.R;

public class BitmapHelper {

    /**
     * The int goes to Glide's load as a resource id, and the bitmap arrives later on the given
     * target.
     */
    public static void loadBitmap(Context context, int id, SimpleTarget<Bitmap> bitmapSimpleTarget) {
        ImageLoader.with(context)
                .asBitmap()
                .load(id)
                .into(bitmapSimpleTarget);
    }

    /**
     * 将overlay设置到background上，坐标为x,y
     */
    public static Bitmap overlayBitmap(Bitmap background, Bitmap overlay, float x, float y) {

        // A missing bitmap gives null rather than a partial image, so callers have to check the
        // result.
        if (background == null || overlay == null) {
            return null;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap result = Bitmap.createBitmap(background.getWidth(), background
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        canvas.drawBitmap(background, 0, 0, paint);
        // x and y are the overlay's top-left corner in background pixels, and any part outside the
        // background is clipped.
        canvas.drawBitmap(overlay, x, y, paint);
        canvas.save();
        canvas.restore();
        return result;
    }

    /**
     * Each scale factor is target size over source size, so aspect ratio is not kept: a 200x100
     * bitmap scaled to 56x56 gets factors 0.28 and 0.56. The float cast avoids integer division,
     * and the final true turns on filtering.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth / width);
        float scaleHeight = ((float) newHeight / height);
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    //根据传递进来的Text，Paint画text到bitmap上，返回一个新的bitmap
    public static Bitmap drawText(Bitmap bitmap, String text, float x, float y, Paint p) {

        // setFlags replaces every flag on the caller's Paint, including fake-bold text, and the
        // change stays on that Paint after this call.
        p.setFlags(Paint.ANTI_ALIAS_FLAG);//该变量控制是否抗锯齿
        //根据原来的位图图片bitmap创建一个新的和bitmap一样宽高的可编辑的位图图片
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        //把创建的可编辑图片放到画布中
        Canvas canvas = new Canvas(result);
        //把原来的bitmap画到现在的bitmap
        canvas.drawBitmap(bitmap, 0, 0, p);
        // This also changes the caller's Paint, so later draws with the same Paint are bold too.
        p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//设置为粗体
        //在result上画出text
        canvas.drawText(text, x, y, p);
        canvas.save();
        canvas.restore();
        return result;
    }

    /**
     * The width and height apply on every path, including the default avatar. The callback runs
     * synchronously for an empty URL and later from Glide otherwise.
     */
    public static void downloadAvatar(String url, final int width, final int height, final AvatarCallback callback) {
        Log.e("downloadAvatar===", "===" + url);
        if (TextUtil.isNotEmpty(url)) {
            // Load bitmap from url.
            SimpleTarget<Bitmap> bitmapSimpleTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    callback.onAvatarDownloaded(scaleBitmap(bitmap, width, height));
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    Log.e("=====down weixin img", "===");
                    // Load default.
                    Bitmap defaultAvatar = BitmapFactory.decodeResource(App.instance().getResources(), R.mipmap.default_avatar);
                    callback.onAvatarDownloaded(scaleBitmap(defaultAvatar, width, height));
                }
            };
            ImageLoader.with(App.instance())
                    .asBitmap()
                    .load(url)
                    .into(bitmapSimpleTarget);
        } else {
            Bitmap defaultAvatar = BitmapFactory.decodeResource(App.instance().getResources(), R.mipmap.default_avatar);
            callback.onAvatarDownloaded(scaleBitmap(defaultAvatar, width, height));
        }
    }

    /**
     * Receives the avatar already scaled to the requested size.
     */
    public interface AvatarCallback {
        void onAvatarDownloaded(Bitmap bitmap);
    }
}
