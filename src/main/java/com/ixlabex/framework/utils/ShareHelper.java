/*
 * Builds a share card image and sends it to a chat app. shareWithAvatar downloads the user's
 * avatar, shareWithBackground loads the background resource with a bundled asset as fallback, and
 * drawShareCard draws the nickname, a second text line and the user id at coordinates from
 * ShareInfo, then pastes the avatar. The finished bitmap goes to the caller's Callback when one is
 * given. Otherwise it is saved to storage and sent by an ACTION_SEND intent to a com.tencent.mm
 * component chosen by the channel.
 */
package com.ixlabex.framework.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.android.base.helper.AssetHelper;
import com.android.base.helper.ScreenHelper;
import com.android.base.helper.StorageHelper;
import com.android.base.helper.ToastHelper;
import com.android.base.util.Callback;
import com.android.base.util.IoUtil;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixlabex.framework.application.App;
import com.ixlabex.framework.model.ShareInfo;
import com.ixlabex.wjnc.utils.AppFileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ShareHelper {
    //分享带头像和昵称的图片
    public static void shareWithAvatar(final Activity activity, final ShareInfo shareInfo, final String shareChannel, final Callback<Bitmap> callback) {
        // The 56x56 download is rescaled to 55dp square in drawShareCard, so this size only sets
        // the intermediate resolution.
        BitmapHelper.downloadAvatar(shareInfo.userHeadImg, 56, 56, bitmap ->
                shareWithBitmap(activity, shareInfo, shareChannel, callback, bitmap)
        );
    }


    private static void shareWithBitmap(final Activity activity, final ShareInfo shareInfo, final String shareChannel, Callback callback, Bitmap bitmap) {
        shareWithBackground(activity, shareInfo, bitmap, shareChannel, callback); //传递数据，开始下载分享图片
    }

    public static void shareWithBackground(Activity activity, ShareInfo shareInfo, Bitmap avatar, String channel, Callback<Bitmap> callback) {
        SimpleTarget<Bitmap> bitmapSimpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                drawShareCard(activity, shareInfo, bitmap, avatar, channel, callback);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                Bitmap bitmap = AssetHelper.loadBitmap("share_default_bg.webp");
                drawShareCard(activity, shareInfo, bitmap, avatar, channel, callback);
            }
        };
        // bgImage is passed as the int id, and both load outcomes continue in drawShareCard.
        BitmapHelper.loadBitmap(App.instance(), shareInfo.bgImage, bitmapSimpleTarget);
    }

    private static void drawShareCard(Activity activity, ShareInfo shareInfo, Bitmap backgroundBitmap, Bitmap avatar, String channel, Callback<Bitmap> callback) {
        // A missing background or activity ends the call silently, so neither the callback nor a
        // share runs.
        if (backgroundBitmap == null || activity == null)
            return;

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(48);//设置字体大小
        p.setFakeBoldText(true);
        p.setColor(Color.parseColor(""));

        // Each position field is an "x,y" string of integers; for example, "120,340" starts the
        // nickname baseline at x 120, y 340. A missing comma or a non-number throws here.
        String[] positions = shareInfo.nickNameXy.split(",");
        // Each drawText call returns a new bitmap, so the layers build up as a chain of copies:
        // nickname, then the second text, then the user id.
        Bitmap withNickName = BitmapHelper.drawText(backgroundBitmap, shareInfo.nickName, Integer.parseInt(positions[0]), Integer.parseInt(positions[1]), p);
        positions = shareInfo.yqmStrXy.split(",");
        Bitmap withInviteText = BitmapHelper.drawText(withNickName, "", Integer.parseInt(positions[0]), Integer.parseInt(positions[1]), p);
        // The new size and colour apply only to the user id, which is drawn after them with the
        // same Paint.
        p.setTextSize(72);//设置字体大小
        p.setColor(Color.parseColor(""));
        positions = shareInfo.userIdXy.split(",");
        Bitmap bitmap = BitmapHelper.drawText(withInviteText, shareInfo.userId, Integer.parseInt(positions[0]), Integer.parseInt(positions[1]), p);
        positions = shareInfo.avatarXy.split(",");
        // The avatar size is 55dp converted to pixels, so its size on the card depends on screen
        // density, while the positions are raw background pixels.
        bitmap = BitmapHelper.overlayBitmap(bitmap, BitmapHelper.scaleBitmap(avatar, ScreenHelper.dp(55), ScreenHelper.dp(55)),
                Integer.parseInt(positions[0]), Integer.parseInt(positions[1]));
        // A callback takes precedence: the caller gets the bitmap, and nothing is saved or shared.
        if (callback != null) {
            callback.onResult(bitmap);
        } else {
            // Any other channel value does nothing, and both branches write the same share_0 file.
            switch (channel) {
                case "wechat":
                    shareImage(activity, saveShareBitmap(bitmap, 0));
                    break;
                case "moment":
                    shareMoment(activity, "", saveShareBitmap(bitmap, 0));
                    break;
            }
        }
    }

    public static void shareImage(final Activity activity, File file) {
        sendImage(activity, file, wechatImageComponent());
    }

    public static ComponentName wechatImageComponent() {
        return new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
    }

    public static ComponentName wechatTimelineComponent() {
        return new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    }

    /**
     * On Android N and later, a FileProvider content URI with a read grant is used, because file
     * URIs cannot be shared across apps there; earlier versions use a plain file URI.
     */
    public static void sendImage(Activity activity, File file, ComponentName componentName) {
        if (activity == null)
            return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is AppFileProvider's class name, which FileProvider requires to match
            // the provider's declared authority.
            uri = FileProvider.getUriForFile(App.instance().getApplicationContext(), AppFileProvider.class.getName(), file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setComponent(componentName);
        // Request code 101 is also used by shareMoment.
        activity.startActivityForResult(intent, 101);
    }

    public static void shareMoment(Activity activity, final String description, File file) {
        if (activity == null || file == null)
            return;
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra("Kdescription", description);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(App.instance().getApplicationContext(), AppFileProvider.class.getName(), file);
            } else {
                uri = Uri.fromFile(file);
            }
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setComponent(wechatTimelineComponent());
            activity.startActivityForResult(shareIntent, 101);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastHelper.show("");
        }
    }

    /**
     * The file is returned whether or not writing succeeded. Index 0 always maps to
     * sharePic/share_0.png, so each save replaces the previous one.
     */
    public static File saveShareBitmap(Bitmap bitmap, final int index) {
        String sdCardDir = StorageHelper.with(App.instance()).getRootDir().getPath()
                + File.separator + "sharePic";
        File sdCardFile = new File(sdCardDir);
        if (!sdCardFile.exists()) {
            // mkdir creates only this last directory level, under the storage root from
            // StorageHelper.
            sdCardFile.mkdir();
        }
        File file = new File(sdCardDir + File.separator + "share_"
                + index + ".png");
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            if (null != bitmap) {
                // A null bitmap still creates or truncates the file and leaves it empty.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream on success and when the file cannot be
            // opened.
            IoUtil.close(fileOutputStream);
        }
        return file;
    }

}
