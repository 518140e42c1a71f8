/*
 * Callbacks that a cell window's gesture handling reports to: touch-down, drag and scroll moves,
 * flings, long and double clicks, translation and pinch zoom. It also has two queries on whether
 * PTZ and EPTZ are enabled.
 */
package com.calsator.dss.view;

import android.view.MotionEvent;

public interface ICellWinow {

	public boolean onCellMoveDown(MotionEvent e);

	public boolean onCellMoving(MotionEvent e1, MotionEvent e, float xDistance, float yDistance, IWindowListener.Direction direction);

	public boolean onCellMoveEnd(MotionEvent e1, MotionEvent e, float xDistance, float yDistance, IWindowListener.Direction direction, boolean up_move);

	public boolean onScrollMoveing(MotionEvent e1, MotionEvent e, float xl,float yl, IWindowListener.Direction direction);

	public boolean onFlinging(IWindowListener.Direction direction);

	public boolean onFlingBegin(IWindowListener.Direction direction);

	public boolean onFlingEnd(IWindowListener.Direction direction);

	public boolean onFlingMoveing(MotionEvent e1, MotionEvent e, float velocityX, float velocityY, IWindowListener.Direction direction);

	public void onLongClick(float x, float y);
	
	public void onDoubleClick();

	public boolean onTranslateBegin();
	
	public boolean onTranslate(float x, float y);
	
	public boolean onTranslateEnd(IWindowListener.Direction direction) ;
	
	public void onZoomBegin();

	/**
	 * CellWindowZoomDeal passes 2f when the fingers have spread past the start distance and 0f
	 * when they have closed in.
	 */
	public void onDoingZoom(float value);

	/**
	 * In CellWindowZoomDeal, 2 means the gesture ended wider than it began, and 0 means narrower
	 * or equal.
	 */
	public void onZoomEnd(int state);
	
	public boolean isEnablePTZ();
	
	public boolean isEnableEPTZ();
}
