/*
 * Places every child at top 0 and left deltaX, at the size it measured, so all children overlap at
 * the same origin. Children are measured with the group's own specs. The group always reports
 * exactly the sizes given in its parent's measure specs, whatever the spec mode.
 */
package com.bratato.video;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bratato.Utils;

public class VideoGroup extends ViewGroup {

    public VideoGroup(Context context){ super(context); }

    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // 返回布局内部的布局参数类，用于layout函数：
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 调整控件的尺寸，直接使用父容器给出的大小
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        Log.e(Utils.getTag(), widthSize + "===>" + heightSize);

        // measureChildren skips GONE children and measures the rest with these specs; onLayout
        // then relies on their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);

    }//onMeasure

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //获取子控件数量
        int childCount = getChildCount();
        for(int i=0; i<childCount; i++) {
            //获取子控件对象
            View childView = getChildAt(i);

            // right and bottom hold the measured width and height, so each child's right edge
            // becomes width plus deltaX.
            int right = childView.getMeasuredWidth();
            int bottom = childView.getMeasuredHeight();

            Log.e(Utils.getTag(), "+++++>>>>>" + right + "    " + bottom);
            //设置控件位置
            childView.layout(deltaX, 0, right + deltaX, bottom);
        }
    }//onLayout

    /**
     * Horizontal shift applied to every child on the next layout pass. Assigning it does not by
     * itself request a new layout.
     */
    public int deltaX = 0;


}
