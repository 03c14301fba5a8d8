/*
 * Turns touches on a background image into selections of fixed rectangles, showing an overlay
 * image on each selected one. Rects arrive in image-pixel coordinates through addRectFilter and
 * are scaled into view coordinates by resizeRectFilter, which onSizeChanged calls. A touch goes
 * through click, which finds the hit item with filter, tells the listener, then shows or hides
 * that item's overlay. The raw rect list, the base rect and the scaled item list are shared state,
 * and the scaled items exist only after the first size change.
 */
package com.welvalia.SeDiffAsian1;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class MultiSelectView extends RelativeLayout
{
	public MultiSelectView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Sets the image space the filter rects are given in; while it is null, resizeRectFilter uses
	 * each rect unscaled.
	 */
	public void setRectFilterBase(Rect rect)
	{
		m_rectFilterBase = rect;
	}
	
	/**
	 * Rects are kept unscaled, and one added after the last size change is not matched until
	 * resizeRectFilter runs again.
	 */
	public void addRectFilter(Rect rect)
	{
		m_selectRectFilter.add(rect);
	}
	
	public void addRectFilter(ArrayList<Rect> rectList)
	{
		m_selectRectFilter.addAll(rectList);
	}
	

	
	public void setSelectViewId(int id)
	{
		mSelectViewId = id;
	}
	
	public void setSelectViewAnim(int inId, int outId)
	{
		mSelectViewAnimEnter = inId;
		mSelectViewAnimExit = outId;
	}
	
	public void setOnSelectRectListener(OnSelectRectListener listener)
	{
		mOnSelectRectListener = listener;
	}
	
	public void setCanInverseSelect(boolean canInverseSelect)
	{
		mCanInverseSelect = canInverseSelect;
	}
	
	/**
	 * Rebuilds the item list from every raw rect, so each rebuild gives fresh items that are
	 * unselected and have no overlay view.
	 */
	public void resizeRectFilter()
	{
		if (mSelectItems == null)
		{
			mSelectItems = new ArrayList<SelectItem>();
		}
		else
		{
			mSelectItems.clear();
		}
		
		for (int i = 0; i < m_selectRectFilter.size(); i ++)
		{
			Rect rect = resizeRectFilter(m_selectRectFilter.get(i));
			if (rect != null)
			{
				SelectItem selectItem = new SelectItem();
				selectItem.mRect = rect;
				mSelectItems.add(selectItem);
			}
		}
	}
	
	// Scales a rect given in base (bitmap) coordinates to this view's size.
	public Rect resizeRectFilter(Rect rect)
	{
		Rect newRect = rect;
		if (m_rectFilterBase != null)
		{
			newRect = new Rect();
			// Width and height are scaled separately, multiplying before dividing to keep integer
			// precision: with a 400x300 base and an 800x600 view, left 100 becomes 100*800/400+0 =
			// 200.
			newRect.left = rect.left * getWidth() / m_rectFilterBase.width()  + m_rectFilterBase.left;
			newRect.right = rect.right * getWidth() / m_rectFilterBase.width()  + m_rectFilterBase.left;
			
			newRect.top = rect.top * getHeight() / m_rectFilterBase.height()  + m_rectFilterBase.top;
			newRect.bottom = rect.bottom * getHeight() / m_rectFilterBase.height()  + m_rectFilterBase.top;
		}
		
		return newRect;
	}
	
	/**
	 * Returns the first item in list order whose rect holds the point, or null if none does; the
	 * float position is truncated, and Rect.contains counts left and top but not right and bottom.
	 */
	public SelectItem filter(float x, float y)
	{
		SelectItem ret = null;
		
		for (int i = 0; i < mSelectItems.size(); i ++)
		{
			SelectItem selectItem = mSelectItems.get(i);
			if (selectItem != null && selectItem.mRect.contains((int)x, (int)y))
			{
				ret = selectItem;
				break;
			}
		}
		
		return ret;
	}
	
	
	@Override 
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		
		super.onSizeChanged(w, h, oldw, oldh);
		resizeRectFilter();
	}
	
	/**
	 * Only ACTION_DOWN selects; the return value still comes from the superclass.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        
        switch (event.getAction()) {
               
                case MotionEvent.ACTION_DOWN : 
                {
                	Log.i("test", "x=" + event.getX() + " y=" + event.getY());
                	click((int)event.getX(), (int)event.getY(), true);
                } break;
 
        }
        return super.onTouchEvent(event);
	}
	
	@Override  
	public boolean onKeyUp(int keyCode, KeyEvent event) {  
	    
	    return super.onKeyUp(keyCode, event);  
	}  
	
	public void click(int x, int y, boolean bNeedNotify)
	{
		SelectItem selectItem = filter(x, y);
		// The listener runs before any state change, so it sees mSelected as it was before this
		// tap; passing false lets a caller mirror a tap with no callback.
		if (bNeedNotify && mOnSelectRectListener != null)
    	{
			mOnSelectRectListener.OnTouchDown(x, y, selectItem != null, selectItem);
    	}
		if (selectItem != null && selectItem.mSelected == false)
        {
			selectItem.mSelected = true;
			if (mSelectViewId > 0)
			{
				// The overlay is inflated once per item, placed by margins at the rect's corner
				// and sized to it, then reused on later selections.
				if (selectItem.mSelectView == null)
				{
					ImageView selectView = (ImageView)inflate(getContext(), mSelectViewId, null);
					LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.leftMargin = selectItem.mRect.left;
					params.topMargin = selectItem.mRect.top;
					params.width = selectItem.mRect.width();
					params.height = selectItem.mRect.height();
					addView(selectView, params);
					selectItem.mSelectView = selectView;
				}
				
				selectItem.mSelectView.setVisibility(View.VISIBLE);
				
			
				if (mSelectViewAnimEnter > 0)
				{
					selectItem.mSelectView.setAnimation(AnimationUtils.loadAnimation(getContext(), mSelectViewAnimEnter));
				}
				
				invalidate();
			}
			else
			{
				Log.e("MultiSelectView", "please set selectViewId");
			}
        }
		else if (mCanInverseSelect && selectItem != null && selectItem.mSelected && selectItem.mSelectView != null)
		{
			selectItem.mSelected = false;
			selectItem.mSelectView.setVisibility(View.INVISIBLE);
			
			if (mSelectViewAnimExit > 0)
			{
				selectItem.mSelectView.setAnimation(AnimationUtils.loadAnimation(getContext(), mSelectViewAnimExit));
			}
		}
        
	}
    
    interface OnSelectRectListener
    {
    	void OnTouchDown(int x, int y, boolean hitRect, SelectItem selectItem);
    }
    
    /**
     * Clicks the center of the first item whose selected state differs from bRight, so true picks
     * the first unselected item; the listener is notified as for a touch, and false means no such
     * item.
     */
    public boolean SelectNext(boolean bRight)
    {
    	boolean ret = false;
    	for (int i = 0; i < mSelectItems.size(); i ++)
    	{
    		SelectItem selectItem = mSelectItems.get(i);
			if (selectItem.mSelected != bRight)
    		{
    			click(selectItem.mRect.centerX(), selectItem.mRect.centerY(), true);
    			ret = true;
    			break;
    		}
    		
    	}
    	
    	return ret;
    }
    
    
	ArrayList<Rect> m_selectRectFilter = new ArrayList<Rect>();
	Rect m_rectFilterBase;
	
	
	class SelectItem
	{
		Rect mRect;
		boolean mSelected;
		int mSelectId;
		ImageView mSelectView;
	}
	
	/**
	 * Built by resizeRectFilter, so it stays null until the view has been sized.
	 */
	ArrayList<SelectItem> mSelectItems = null;
	int mSelectViewId;
	int mSelectViewAnimEnter;
	int mSelectViewAnimExit;
	OnSelectRectListener mOnSelectRectListener;
	boolean mCanInverseSelect;
}
