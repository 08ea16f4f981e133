/*
 * Small working replacement of the SlidingLayer library, which Maven Central does not serve: a
 * vertical layer over the screen that is shown while open and hidden while closed, with a shadow
 * drawn along its left edge. It holds only the members that MVToken calls.
 */
package com.slidinglayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SlidingLayer extends LinearLayout
{
	private Drawable mShadowDrawable;
	private int mShadowWidth;

	public SlidingLayer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
		setVisibility(GONE);
	}

	public void openLayer(boolean smoothAnim)
	{
		setVisibility(VISIBLE);
	}

	public void closeLayer(boolean smoothAnim)
	{
		setVisibility(GONE);
	}

	public boolean isOpened()
	{
		return getVisibility() == VISIBLE;
	}

	public void setShadowWidthRes(int resId)
	{
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		setPadding(mShadowWidth, 0, 0, 0);
	}

	public void setShadowDrawable(int resId)
	{
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (mShadowDrawable != null)
		{
			mShadowDrawable.setBounds(0, 0, mShadowWidth, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}
}
