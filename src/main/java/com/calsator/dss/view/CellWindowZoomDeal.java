/*
 * Turns raw multi-touch events into pinch-zoom callbacks on an ICellWinow listener. dealZoomMode
 * is fed each MotionEvent. A second finger going down enters ZOOM mode and records the finger
 * distance, and each move compares the current distance against it. A finger lifting while still
 * in ZOOM reports whether the gesture ended wider or narrower, then returns to NONE. The return
 * value tells the caller whether the event was consumed as part of a zoom.
 */
package com.calsator.dss.view;

import android.view.MotionEvent;

public class CellWindowZoomDeal 
{

	/**
	 * Counts onDoingZoom calls in the current gesture. It is capped at 3 and reset when a zoom
	 * starts or ends.
	 */
	private int mSendTime;
	int  mode = NONE;	
	float zoomStartdis ;
	float zoomEnddis ;
	float currentScale = 1.0f;
	ICellWinow mListener;
	
	CellWindowZoomDeal(ICellWinow listener){
		mListener = listener;
	}
	
	static final int NONE = 0; 
    static final int DRAG = 1;
    static final int ZOOM = 2;
	
	public int getMode(){
		return mode;
	}
	
    
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	public boolean dealZoomMode(MotionEvent event){
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
        
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_DOWN: 
        	if (event.getPointerCount() > 1) {
                mode = ZOOM;
                zoomStartdis = spacing(event);  // distance between the first two pointers
                mListener.onZoomBegin();
                currentScale = 1.0f;
                mSendTime = 0;
                return true;    
            }
            break;
        
        case MotionEvent.ACTION_POINTER_UP:
        	/*The pointer is lifted, but other points still remain push*/	
        case MotionEvent.ACTION_CANCEL: 
    	/*cancel*/
        case MotionEvent.ACTION_UP:
        	/*no pointer push left*/	
        	if ((event.getPointerCount() > 1) && (mode == ZOOM)) {  
        		// 2 means the fingers ended farther apart than they started, and 0 means closer or
        		// equal; zoomEnddis holds the distance from the last move.
        		if (zoomEnddis > zoomStartdis) {
    				mListener.onZoomEnd(2);
    			} else {
    				mListener.onZoomEnd(0);
    			}
                currentScale = 1.0f;
                mode = NONE;
                mSendTime = 0;
                return true;
            }
            break;
        
        case MotionEvent.ACTION_MOVE:
            // Only the first three moves whose distance differs from the start by more than 0.05
            // px send onDoingZoom. Later moves in the same gesture are still consumed but send
            // nothing.
            if ((event.getPointerCount() > 1) && (mode == ZOOM)) {
                zoomEnddis = spacing(event);
                    if(mSendTime < 3 && Math.abs(zoomEnddis - zoomStartdis) > 0.05) {// zoom threshold, prevent drag and drop mixes zoom to
                        mSendTime++;
                        if(zoomEnddis - zoomStartdis > 0.05)//big
                        	mListener.onDoingZoom(2f);
                        else if(zoomEnddis - zoomStartdis < -0.05)//small
                        	mListener.onDoingZoom(0f);
                        else
                        	mSendTime--;
                    } 
                return true;
            }
            break;

        default:
            return false;
    }
		return false;
	}
}
