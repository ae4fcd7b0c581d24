/*
 * Draws the 27 index letters evenly down its height and maps a touch to one of them. While a
 * finger is down, each newly touched letter is reported to the listener, shown in the optional
 * TextView and highlighted. Lifting or cancelling clears both the highlight and the TextView.
 */
package com.dradebex.hailiaosdk.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条：竖排 A-Z 和 #，按住或滑动时报告手指所在的字母
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z", "#"};

    /**
     * 触摸的字母改变时回调
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    // 当前选中的字母下标，-1 表示没有
    private int choose = -1;
    private Paint paint = new Paint();
    // 按住时显示放大字母的 TextView
    private TextView mTextDialog;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // For example, a 540 px bar gives each of the 27 letters a 20 px slot.
        float singleHeight = (float) height / LETTERS.length;
        paint.setAntiAlias(true);
        // Text is 80% of a slot but at most 70% of the width, so on a narrow bar the letters
        // shrink.
        paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.7f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.rgb(0x15, 0x65, 0xC0) : Color.rgb(0x42, 0x42, 0x42));
            paint.setFakeBoldText(i == choose);
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // The baseline sits 80% of the way down each slot; with 20 px slots, letter i is drawn
            // at y = 20i + 16.
            float y = singleHeight * i + singleHeight * 0.8f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // For example, y = 100 on a 540 px bar gives 100 / 540 * 27 = 5, which is "F". A y just
        // above the top truncates to 0 and still gives "A".
        int action = event.getAction();
        // 按 y 坐标占总高度的比例算出字母下标
        int c = (int) (event.getY() / getHeight() * LETTERS.length);

        // Up and cancel always clear the selection. Other actions act only when the index is
        // within 0..26 and differs from choose, so each letter is reported once while the finger
        // stays on it.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
        } else if (c != choose && c >= 0 && c < LETTERS.length) {
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[c]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            choose = c;
            invalidate();
        }
        // Returning true consumes every event, so MOVE and UP keep arriving here after DOWN.
        return true;
    }
}
