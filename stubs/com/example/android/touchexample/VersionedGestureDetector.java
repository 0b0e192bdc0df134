/*
 * Stand-in for the "touchexample" multitouch sample's VersionedGestureDetector, which TaterView builds on.
 * Hands pinches on to android.view.ScaleGestureDetector (onScale with each event's scale factor)
 * and reports one-finger moves outside a pinch as onDrag(dx, dy).
 */
package com.example.android.touchexample;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class VersionedGestureDetector
{
	public interface OnGestureListener
	{
		public void onDrag(float dx, float dy);

		public void onScale(float scaleFactor);
	}

	private OnGestureListener mListener;
	private ScaleGestureDetector mScaleDetector;
	private int mPointerId = -1; // dedo que arrastra
	private float mLastX, mLastY;

	public static VersionedGestureDetector newInstance(Context context, OnGestureListener listener)
	{
		return new VersionedGestureDetector(context, listener);
	}

	private VersionedGestureDetector(Context context, OnGestureListener listener)
	{
		mListener = listener;
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				mListener.onScale(detector.getScaleFactor());
				return true;
			}
		});
		mScaleDetector.setQuickScaleEnabled(false); // solo con dos dedos
	}

	private void seguir(MotionEvent ev, int index)
	{
		mPointerId = ev.getPointerId(index);
		mLastX = ev.getX(index);
		mLastY = ev.getY(index);
	}

	public boolean onTouchEvent(MotionEvent ev)
	{
		mScaleDetector.onTouchEvent(ev);
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				seguir(ev, 0);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// si se levanta el dedo que arrastraba, sigue otro
				if (ev.getPointerId(ev.getActionIndex()) == mPointerId)
					seguir(ev, ev.getActionIndex() == 0 ? 1 : 0);
				break;
			case MotionEvent.ACTION_MOVE:
				int i = ev.findPointerIndex(mPointerId);
				if (i < 0)
					break;
				float x = ev.getX(i), y = ev.getY(i);
				if (ev.getPointerCount() == 1 && !mScaleDetector.isInProgress())
					mListener.onDrag(x - mLastX, y - mLastY);
				mLastX = x;
				mLastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mPointerId = -1;
				break;
		}
		return true;
	}
}
