/*
 * Holds a normal and a focus background for a View, each stored either as a resource ID or as a
 * parsed colour. setColor must run first. For each name it looks up a resource ID, falls back to
 * parsing a '#' colour string, and otherwise uses defaultColor. The two set*Background methods
 * then apply the resource when its ID is non-zero, and the stored colour otherwise.
 */
package com.calsator.dss.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class ControlColor
{
	
	
	int   mFocus_ID;
	int   mNormal_ID;
	
	int   mFocus_Color;
	int   mNormal_Color;
	
	public void setNormalBackground(View v )
	{
		if(  mNormal_ID != 0 )
		{
			v.setBackgroundResource(mNormal_ID);
		}
		else
		{
			v.setBackgroundColor(mNormal_Color);
		}
	}
	
	public void setFocusBackground(View v )
	{
		if(  mFocus_ID != 0 )
		{
			v.setBackgroundResource(mFocus_ID);
		}
		else
		{
			v.setBackgroundColor(mFocus_Color);
		}
	}
	
	/**
	 * Checks only that the string starts with '#' and has at least 7 characters, so "#FF0000"
	 * passes and "#FFF" fails. It does not check the digits, and Color.parseColor throws
	 * IllegalArgumentException on strings it cannot parse.
	 */
	public static boolean isColorValue(String colorString )
	{
		if ( null == colorString )
		{
			return false;
		} 
		else
		{
			if( colorString.length() > 6 && colorString.charAt(0) == '#')
			{
				return true;
			}
		}
		return false;
	}
	
	public int getResourceID(String ResourceString, Context context )
	{
		if ( null == ResourceString )
		{
			return  0;
		} 
		else
		{
			// getIdentifier returns 0 when no resource matches, and that 0 is what makes setColor
			// fall back to a colour.
			return   context.getResources().getIdentifier(ResourceString, null, context.getPackageName() );
		}
	}
	
	public static int getColorValue(String colorString )
	{
		return Color.parseColor(colorString);
	}
	
	public void setColor( Context context, String normalColor, String focusColor, int defaultColor)
	{
		
		
		/* check focuscolor */
		mFocus_ID = getResourceID(focusColor, context);
		if( 0 == mFocus_ID && isColorValue(focusColor) )
		{
			mFocus_Color = getColorValue(focusColor);
		} else
		{
			mFocus_Color = defaultColor;
		}
		
		/* check normalcolor */
		mNormal_ID= getResourceID(normalColor, context);
		if( 0 == mNormal_ID && isColorValue(normalColor) )
		{
			mNormal_Color = getColorValue(normalColor);
		}
		else
		{
			mNormal_Color = defaultColor;
		}
	
	}

}
