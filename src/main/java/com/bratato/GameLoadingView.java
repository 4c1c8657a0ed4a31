/*
 * Builds the full-screen loading view: a background image from assets scaled to the screen, a
 * horizontal progress bar at four fifths of the screen height, and a text line just below it.
 * onProgress and onGameZipUpdateProgress move the bar and, when the host is AppActivity, call its
 * bringAfToFront. A zip update error shows a dialog that cannot be dismissed, and its only button
 * ends the process.
 */
package com.bratato;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.javascript.AppActivity;

public class GameLoadingView extends FrameLayout {
    private ProgressBar bar;
    private TextView tv;

    /**
     * Kept from the constructor so the progress methods can reach AppActivity and the error dialog
     * has a window to attach to.
     */
    private Activity activity = null;
    public GameLoadingView(Activity activity) {
        super(activity);

        this.activity = activity;
        final WindowManager windowManager = activity.getWindowManager();

        final int screenWidth = windowManager.getDefaultDisplay().getWidth();
        final int screenHeight = windowManager.getDefaultDisplay().getHeight();

        // When the asset can't be opened or decoded, src is null and the view has no background,
        // only the bar and text.
        Bitmap src = getImageFromAssetsFile("resource/bg_loading.jpg");
        if(src != null) {
            Bitmap background = Utils.zoomImage(src, screenWidth, screenHeight);
            ImageView imageView = new ImageView(activity);
            imageView.setImageBitmap(background);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
        }

        bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setProgressDrawable(getResources().getDrawable(R.drawable.bar));

        // Bar is 80 px narrower than the screen and 15 px high; for a 1080 px wide screen it is
        // 1000 px wide.
        LayoutParams lp = new FrameLayout.LayoutParams(screenWidth-80, 15);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // For a 1920 px high screen the bar's top sits at 1920*4/5 = 1536 px.
        lp.topMargin = screenHeight*4/5;
        bar.setLayoutParams(lp);
        addView(bar);

        tv = new TextView(activity);
        tv.setText(R.string.loading_txt);
        LayoutParams tvLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tvLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // Text starts 20 px below the bar's top, i.e. 5 px under its 15 px height; 1556 px in the
        // 1920 px example.
        tvLp.topMargin = (lp.topMargin + 20);
        tv.setLayoutParams(tvLp);
        addView(tv);
    }

    /**
     * Returns null if opening the asset throws, after printing the stack trace, or if the stream
     * can't be decoded.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        AssetManager am = getResources().getAssets();
        Bitmap image = null;

        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }
    /**
     * Progress is truncated, not rounded: 42.9 becomes 42; the bar keeps ProgressBar's default
     * range of 0 to 100 since no max is set.
     */
    public void onProgress(float progress) {
        bar.setProgress((int)progress);

        // Any exception from bringAfToFront is swallowed, so a failure there never stops the
        // progress update.
        try {
            if (activity instanceof AppActivity) {
                ((AppActivity) activity).bringAfToFront();
            }
        }catch ( Exception e )
        {

        }
    }

    /**
     * Same path as onProgress: truncate, set the bar, then bring the AppActivity item forward.
     */
    public void onGameZipUpdateProgress(float progress) {
        bar.setProgress((int)progress);

        try {
            if (activity instanceof AppActivity) {
                ((AppActivity) activity).bringAfToFront();
            }
        }catch ( Exception e )
        {

        }
    }

    public void onGameZipUpdateSuccess() {

    }

    public void onGameZipUpdateError() {
        //退出app
        if (activity != null) {
            // Not cancelable, so back or outside taps can't close it; OK calls System.exit(0),
            // ending the whole process.
            new AlertDialog.Builder(activity).setTitle("系统提示")
                    .setMessage("网络问题，请检查网络，并重新启动游戏！！")
                    .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    }).setCancelable(false).show();
        }
    }
}
