/*
 * Lays out every child at the same spot, shifted right by deltaX. Each child is placed at (deltaX,
 * 0) with its own measured size, so the children overlap. The group takes the size its parent's
 * measure specs give it. A new deltaX takes effect on the next layout pass.
 */
package com.bradanex.video;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/*
 * 子View按deltaX横向偏移布局
 * */

public class VideoGroup extends ViewGroup {
    /**
     * In pixels and may be negative; with deltaX -100, a child 1080 wide is laid out from -100 to
     * 980.
     */
    public int deltaX = 0; //横向偏移量
    public VideoGroup(Context context) {
        super(context);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children get margin params from XML, but onLayout ignores margins.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // The spec sizes are used whatever the mode, so the group never sizes itself to its
        // children.
        setMeasuredDimension(widthSize, heightSize);

    }


    /*@param changed 此 view 有新的大小或位置
     * @param l      相对于父 view 的新左位置
     * @param t      相对于父 view 的新上方位置
     * @param r      相对于父 view 的新右侧位置
     * @param b      相对于父 view 的新底部位置
     * */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View childView = getChildAt(i);
            // 子view宽高
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();

            Log.e("TAG", "+++++>>>>>" + childWidth + "    " + childHeight);
            // Each child keeps its measured size and is pinned to the top edge.
            childView.layout(deltaX, 0, childWidth + deltaX, childHeight);
        }
    }
}
