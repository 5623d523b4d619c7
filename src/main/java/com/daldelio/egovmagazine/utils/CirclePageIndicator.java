/*
 * Draws one circle per page of the attached ViewPager, filling the current page's circle and
 * outlining the others, and redraws when a page is selected or set. It registers itself as the
 * pager's page-change listener, so any other listener must go through setOnPageChangeListener,
 * which then gets every event forwarded. setViewPager must be called before setCurrentItem.
 */
package com.daldelio.egovmagazine.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles under an image pager, one per page; the current page's circle is filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Four density-independent pixels converted to pixels: at density 2.0 the radius is 8px and
     * the outline stroke is 8/3, about 2.67px.
     */
    private final float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 4 * getResources().getDisplayMetrics().density;
        mPaintPage.setStyle(Paint.Style.STROKE);
        mPaintPage.setStrokeWidth(mRadius / 3);
        mPaintPage.setColor(Color.DKGRAY);
        mPaintFill.setColor(Color.DKGRAY);
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // Replaces any listener set on the pager directly; that listener gets no more events.
        mViewPager.setOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs a pager set first, because mViewPager is used here without a check.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * The number of circles: the pages of the pager, none before a pager is set.
     */
    private int getPageCount() {
        // With no pager or no adapter the count is 0, and onDraw then draws nothing.
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is four radii plus vertical padding: an 8px radius gives 32px plus padding,
        // and resolveSize keeps the result within the parent's constraint.
        int height = (int) (4 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        float spacing = 3 * mRadius;
        // Centres the row: with width 300, radius 8 (spacing 24) and 3 pages, left = (300 - 48) /
        // 2 = 126, so centres fall at 126, 150 and 174.
        float left = (getWidth() - spacing * (count - 1)) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * spacing, y, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Forwarded unchanged, and only when an outer listener is set.
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Moves the fill to the new page before forwarding the event to the outer listener.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
