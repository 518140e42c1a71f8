/*
 * Maps a play state of a CellWindow (state_empty to state_error) to an action on that window,
 * using one of three kinds fixed at construction. The control-image kind shows the open, refresh,
 * replay or wait overlay, or hides all buttons. The surface kind starts or stops the video. The
 * toolbar kind only stores a button type and a flash mode, and the show methods do nothing for it.
 * showPlayViewImage is the entry point: it picks the per-state method, which reads the field for
 * that state and passes it to doImageAction or doSurfaceAction.
 */
package com.calsator.dss.view;

import com.velvara.logmodule.LogHelperEx;

public class ControlImageStrategy {

	/**
	 * Values for mStrategyType. The show methods switch on it to pick which set of per-state
	 * fields applies.
	 */
	static final int Control_Image_Strategy  = 0;
	static final int Surface_Image_Strategy  = 1;
	static final int Toolbar_Image_Strategy  = 2;
	
	int  mStrategyType;
	
	/**
	 * Play states accepted by showPlayViewImage; any other value is ignored.
	 */
	static final int state_empty    = 0;
	static final int state_prePlay  = 1;
	static final int state_playing  = 2;
	static final int state_stop     = 3;
	static final int state_pause    = 4;
	static final int state_error    = 5;
	
	
	enum ControlImageType
	{
		ControlImage_hide,
		Open_Image,
		wait,
		replay_Image,
		reflash_Image,
	};
	
	enum SurfaceType
	{
		Surface_show,
		Surface_hide,
	};
	
	enum ToolbarBtnType
	{
		Speed,
		Talk,
		Recording,
		Zoom,
	};
	
	/**
	 * Per-state overlay choice, used only when mStrategyType is Control_Image_Strategy.
	 */
	ControlImageType mCEmpty;
	ControlImageType mCPrePlay;
	ControlImageType mCPlaying;
	ControlImageType mCStop;
	ControlImageType mCPause;
	ControlImageType mCError;
	
	
	/**
	 * Per-state surface choice, used only when mStrategyType is Surface_Image_Strategy; the other
	 * field set stays null.
	 */
	SurfaceType mSEmpty;
	SurfaceType mSPrePlay;
	SurfaceType mSPlaying;
	SurfaceType mSStop;
	SurfaceType mSPause;
	SurfaceType mSError;
	
	ToolbarBtnType mTType;
	IWindowComponent.FlashMode mTMode;
	
	
    public ControlImageStrategy(ControlImageType empty, 
    		ControlImageType prePlay,
    		ControlImageType playing, 
    		ControlImageType stop, 
    		ControlImageType pause, 
    		ControlImageType error )
    {
    	mStrategyType = Control_Image_Strategy;
		mCEmpty = empty;
		mCPrePlay = prePlay;
		mCPlaying = playing;
		mCStop = stop;
		mCPause = pause;
		mCError = error;
    }
    
    
    public ControlImageStrategy(SurfaceType empty, 
    		SurfaceType prePlay,
    		SurfaceType playing, 
    		SurfaceType stop, 
    		SurfaceType pause, 
    		SurfaceType error )
    {
    	mStrategyType = Surface_Image_Strategy;
		mSEmpty = empty;
		mSPrePlay = prePlay;
		mSPlaying = playing;
		mSStop = stop;
		mSPause = pause;
		mSError = error;
    }
    
    public ControlImageStrategy(ToolbarBtnType speed, 
    		IWindowComponent.FlashMode value )
    {
    	mStrategyType = Toolbar_Image_Strategy;
		mTType = speed;
		mTMode = value;
    }
	
	/**
	 * Builds the preset mapping for the given kind. For buttons, it shows the open button when
	 * empty, a wait indicator before play and replay on error, and hides all buttons otherwise.
	 * For the surface, it hides the video when empty or stopped and shows it in the other four
	 * states. Any other type, including Toolbar_Image_Strategy, only logs and leaves every
	 * per-state field null.
	 */
	ControlImageStrategy(int type)
	{
		mStrategyType = type;
		if( type == Control_Image_Strategy)
		{
			mCEmpty = ControlImageType.Open_Image;
			mCPrePlay = ControlImageType.wait;
			mCPlaying = ControlImageType.ControlImage_hide;
			mCStop = ControlImageType.ControlImage_hide;
			mCPause = ControlImageType.ControlImage_hide;
			mCError = ControlImageType.replay_Image;
		}
		else if( type == Surface_Image_Strategy)
		{
			mSEmpty =  SurfaceType.Surface_hide;
			mSPrePlay = SurfaceType.Surface_show;
			mSPlaying = SurfaceType.Surface_show;
			mSStop = SurfaceType.Surface_hide;
			mSPause =  SurfaceType.Surface_show;
			mSError =  SurfaceType.Surface_show;
		}
		else
		{
			LogHelperEx.d("apptest", "control image stategy happen error");
		}
		
	}

	int getStategyType()
	{
		return  mStrategyType;
	}
	
	void showPlayViewImage( CellWindow window, int state)
	{
		
		switch(state)
		{
			case state_empty:
				showEmptyImage(window);
			break;
			case state_prePlay:
				showPrePlayImage(window);
			break;
			case state_playing:
				showPlayingImage(window);
			break;
			case state_stop:
				showStopImage(window);
			break;
			case state_pause:
				showPauseImage(window);
			break;
			case state_error:
				showErrorImage(window);
			break;
			default:
				break;
		}
	}

	/**
	 * A null or unmatched type does nothing here, whereas doImageAction logs an unmatched type.
	 */
	void doSurfaceAction(CellWindow window, SurfaceType type )
	{
		if( type == SurfaceType.Surface_hide )
		{
			window.stopVideo();
		}
		else if( type == SurfaceType.Surface_show )
		{
			window.playVideo();
		}
	}
	void doImageAction(CellWindow window, ControlImageType type )
	{
		if( type == ControlImageType.ControlImage_hide  )
		{
			window.hideAllBtn();
		}
		else  if( type == ControlImageType.Open_Image )
		{
			window.showOpenBtn();
			
		}
		else  if( type == ControlImageType.reflash_Image )
		{
			window.showRefreshBtn();
			
		}
		else  if( type == ControlImageType.replay_Image )
		{
			window.showReplayBtn();
			
		}
		else  if( type == ControlImageType.wait )
		{
			window.showWaitProgress();
			
		}
		else
		{
			LogHelperEx.d("apptest", "doImageAction happen error");
		}
	}
	
	/**
	 * Each show*Image method follows this pattern for its own state. The strategy kind selects the
	 * field set, and the toolbar kind or an unknown kind falls to default and does nothing.
	 */
	void showEmptyImage( CellWindow window)
	{
		switch( mStrategyType )
		{
			case Control_Image_Strategy:
				doImageAction( window, mCEmpty);
				break;
			case Surface_Image_Strategy:
				doSurfaceAction(window, mSEmpty);
				break;
			default:
				break;
		}
	}
	
	void showPrePlayImage( CellWindow window)
	{
		switch( mStrategyType )
		{
			case Control_Image_Strategy:
				doImageAction(window, mCPrePlay);
				break;
			case Surface_Image_Strategy:
				doSurfaceAction(window, mSPrePlay);
				break;
			default:
				break;
		}
	}
	
	void showPlayingImage( CellWindow window)
	{
		switch( mStrategyType )
		{
			case Control_Image_Strategy:
				doImageAction( window, mCPlaying);
				break;
			case Surface_Image_Strategy:
				doSurfaceAction(window, mSPlaying);
				break;
			default:
				break;
		}
	}
	
	void showStopImage( CellWindow window)
	{
		switch( mStrategyType )
		{
			case Control_Image_Strategy:
				doImageAction(window, mCStop );
				break;
			case Surface_Image_Strategy:
				doSurfaceAction( window, mSStop);
				break;
			default:
				break;
		}
	}
	
	void showPauseImage( CellWindow window)
	{
		switch( mStrategyType )
		{
			case Control_Image_Strategy:
				doImageAction(window, mCPause );
				break;
			case Surface_Image_Strategy:
				doSurfaceAction( window, mSPause);
				break;
			default:
				break;
		}
	}
	void showErrorImage( CellWindow window)
	{
		switch( mStrategyType )
		{
			case Control_Image_Strategy:
				doImageAction(window, mCError );
				break;
			case Surface_Image_Strategy:
				doSurfaceAction( window, mSError);
				break;
			default:
				break;
		}
	}
	
	void doToolbarAction( CellWindow window, ToolbarBtnType type )
	{
		
	}
	
}
