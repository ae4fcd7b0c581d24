/*
 * Adds pull-to-refresh to a ListView through one unselectable header that is hidden by a negative
 * top padding equal to its measured height. onTouchEvent records a drag that starts while position
 * 0 is the first visible row, reveals the header by half the finger travel, and changes the tip
 * once the header is fully shown. Releasing in that state sets isRefreshing, pins the header open
 * and calls the listener. Tracking then stays off until the caller invokes onRefreshComplete,
 * which hides the header again. Every event still reaches ListView's own handling, so scrolling
 * keeps working.
 */
package com.dradebex.hailiaosdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的 ListView：只有一个头部（位置 0），在列表顶部下拉超过头部高度后松手即回调 onRefresh
 */
public class PullRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    // 手指移动距离与头部露出距离之比
    private static final int RATIO = 2;

    private OnRefreshListener refreshListener;
    private LinearLayout headView;
    private TextView tipsTextView;
    private int headContentHeight;

    private float startY;
    private boolean isRecored = false;      // 本次触摸是否从列表顶部开始记录
    private boolean releaseToRefresh = false;
    private boolean isRefreshing = false;

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Twelve density-independent pixels as whole pixels, used for the tip's top and bottom
        // padding; at a density of 2.0 this is 24.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        headView = new LinearLayout(context);
        headView.setGravity(Gravity.CENTER);
        tipsTextView = new TextView(context);
        tipsTextView.setText("下拉加载更多");
        tipsTextView.setPadding(0, pad, 0, pad);
        headView.addView(tipsTextView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // 测出头部高度，平时用负的顶部内边距把它藏起来
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Measured with unbounded specs before it is attached, so headContentHeight holds the
        // natural height, tip padding included, for every later padding calculation.
        headContentHeight = headView.getMeasuredHeight();
        headView.setPadding(0, -headContentHeight, 0, 0);
        // 头部不可选中，点击和长按不会落到位置 0
        addHeaderView(headView, null, false);
    }

    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * 加载完成，收起头部
     */
    public void onRefreshComplete() {
        isRefreshing = false;
        tipsTextView.setText("下拉加载更多");
        headView.setPadding(0, -headContentHeight, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a listener, or while a refresh runs, nothing is tracked and the list only
        // scrolls.
        if (refreshListener != null && !isRefreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (getFirstVisiblePosition() == 0) {
                        isRecored = true;
                        startY = ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag that started lower in the list begins recording once it scrolls back
                    // to the top, and is measured from that point.
                    if (!isRecored && getFirstVisiblePosition() == 0) {
                        isRecored = true;
                        startY = ev.getY();
                    }
                    if (isRecored) {
                        // Example with a 100-pixel header: a 250-pixel drag gives pull 125,
                        // padding 25 and releaseToRefresh true; a 150-pixel drag gives padding -25
                        // and false.
                        int pull = (int) ((ev.getY() - startY) / RATIO);
                        if (pull > 0) {
                            headView.setPadding(0, pull - headContentHeight, 0, 0);
                            releaseToRefresh = pull >= headContentHeight;
                            tipsTextView.setText(releaseToRefresh ? "松开加载更多" : "下拉加载更多");
                        } else {
                            headView.setPadding(0, -headContentHeight, 0, 0);
                            releaseToRefresh = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // ACTION_CANCEL shares this branch but never starts a refresh; it only hides
                    // the header.
                    if (isRecored && releaseToRefresh && ev.getAction() == MotionEvent.ACTION_UP) {
                        isRefreshing = true;
                        headView.setPadding(0, 0, 0, 0);
                        tipsTextView.setText("正在加载...");
                        refreshListener.onRefresh();
                    } else if (isRecored) {
                        headView.setPadding(0, -headContentHeight, 0, 0);
                    }
                    isRecored = false;
                    releaseToRefresh = false;
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
