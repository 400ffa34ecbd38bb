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

    public static void loadBitmap(Context w, int id, SimpleTarget<Bitmap> bitmapSimpleTarget) {
        ImageLoader.with(w)
                .asBitmap()
                .load(id)
                .into(bitmapSimpleTarget);
    }

    /**
     * 将bitmap2设置到bitmap1上，坐标为x,y
     */
    public static Bitmap overlayBitmap(Bitmap bitmap1, Bitmap bitmap2, float x, float y) {

        if (bitmap1 == null || bitmap2 == null) {
            return null;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap bitmap3 = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap3);

        canvas.drawBitmap(bitmap1, 0, 0, paint);
        canvas.drawBitmap(bitmap2, x, y, paint);
        canvas.save();
        canvas.restore();
        return bitmap3;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int widthScale, int heightScale) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = ((float) widthScale / width);
        float scaleHeight = ((float) heightScale / height);
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbm;
    }

    //根据传递进来的Text，Paint画text到bitmap上，返回一个新的bitmap
    public static Bitmap drawText(Bitmap bitmap, String text, float x, float y, Paint p) {

        p.setFlags(Paint.ANTI_ALIAS_FLAG);//该变量控制是否抗锯齿
        //根据原来的位图图片bitmap创建一个新的和bitmap一样宽高的可编辑的位图图片
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        //把创建的可编辑图片放到画布中
        Canvas canvas = new Canvas(bitmap2);
        //把原来的bitmap画到现在的bitmap
        canvas.drawBitmap(bitmap, 0, 0, p);
        p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//设置为粗体
        //在bitmap2上画出text
        canvas.drawText(text, x, y, p);
        canvas.save();
        canvas.restore();
        return bitmap2;
    }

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

    public interface AvatarCallback {
        void onAvatarDownloaded(Bitmap bitmap);
    }
}
