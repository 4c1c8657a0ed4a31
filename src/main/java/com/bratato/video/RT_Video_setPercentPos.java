/*
 * Shifts the first child of AppActivity.layout by fractions of that child's own measured size,
 * taken from the optional x and y parameters. Missing or non-numeric values count as 0. The child
 * keeps its measured width and height; only its offset changes.
 */
package com.bratato.video;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bratato.Utils;
import com.bratato.runtime.RuntimeIface;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

// 按屏幕比例设置视频位置 x, y
public class RT_Video_setPercentPos extends RuntimeIface {

    public RT_Video_setPercentPos(){
        name = "video.setPercentPos";
    }

    public JSONObject doIface(JSONObject paras) throws Exception {

        Log.e(Utils.getTag(), "+++++>>>>>" + paras.toString());
        double nx = 0;
        try { nx = paras.getDouble("x"); } catch (Exception e) {}
        double ny = 0;
        try { ny = paras.getDouble("y"); } catch (Exception e) {}

        ViewGroup layout = AppActivity.layout;

        // getChildAt returns null when the layout has no children, and the check below covers
        // that; the child is chosen by index, not by type.
        View videoView = layout.getChildAt(0);

        if(videoView != null) {

            int width = videoView.getMeasuredWidth();
            int height = videoView.getMeasuredHeight();

            Log.e(Utils.getTag(), "+++++>>>>>" + nx + " " + ny + ":" + width + "    " + height);
            Log.e(Utils.getTag(), (int)(nx*width) + " " + (int)(ny*height) + " " + (int)((nx+1)*width) + " " + (int)((1+ny)*height));
            // Offsets are relative to the child's size, not the screen, and the int casts
            // truncate. Example: x=0.5, y=0.25 on an 800x600 child gives layout(400, 150, 1200,
            // 750).
            videoView.layout((int)(nx*width),(int)(ny*height),(int)((nx+1)*width),(int)((1+ny)*height));
        }

        return null;
    }

}
