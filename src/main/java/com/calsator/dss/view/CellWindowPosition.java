/*
 * Maps a cell index to its rectangle inside a page rectangle for a split-screen layout of 1, 4, 6,
 * 8, 9 or 16 cells. The cell count passed to the constructor selects the layout. getCellWindowRect
 * is the entry point: it switches on that count and delegates to one private layout method, which
 * builds a new Rect from the page's left/top offset plus whole multiples of a cell step. The 6-
 * and 8-cell layouts put one large cell at the top left, with smaller cells down the right column
 * and along the bottom row. An out-of-range index yields a (0,0,0,0) Rect in the 6-, 8-, 9- and
 * 16-cell layouts and null in the 4-cell layout; an unsupported count yields null.
 */
package com.calsator.dss.view;

import android.graphics.Rect;

public class CellWindowPosition
{
	
	/**
	 * Number of cells on the page. It stays 0 unless set by the constructor, and 0 or any count
	 * other than 1, 4, 6, 8, 9 or 16 makes getCellWindowRect return null.
	 */
	int mCellNumber = 0;
	
	CellWindowPosition(int nCellNumber )
	{
		mCellNumber = nCellNumber;
	}
	
	
	/**
	 * Single-cell layout: returns a new Rect with the page's own edges, so a caller can change the
	 * result without touching the page rect it passed in.
	 */
	public Rect getOneCellWindowRect(Rect parentCellRect )
	{
		Rect rect = new Rect();
		rect.set(parentCellRect.left, parentCellRect.top, parentCellRect.right, parentCellRect.bottom );
		return rect;
	}
	
	
	/**
	 * A 4x4 grid numbered row by row: the column is nIndex % 4 and the row is nIndex / 4, so index
	 * 6 is column 2, row 1. An index outside 0..15 falls to the default branch and returns a
	 * (0,0,0,0) Rect.
	 */
	private Rect getSixteenCellWindowRect(int nIndex, Rect pageViewRect  )
	{
		Rect rect = new Rect();
		// One column width. On a page (0,0,400,400) the step is 100, so index 5 gives
		// (100,100,200,200). Integer division drops the remainder: on a 402-wide page the last
		// column still ends at 400.
		int surfaceWidth = (pageViewRect.right - pageViewRect.left)/4;
		// Row height, derived from the page height the same way as the column width.
		int surfaceHeight = (pageViewRect.bottom - pageViewRect.top)/4;
		
		// every edge is the page offset plus whole cell steps
		int l,r,t,b;
		// Between cases only two things change: the row multiplier (0 to 3) on top and bottom, and
		// the column multiplier (0 to 3) on left and right.
		switch(nIndex )
		{
			case 0:
				l = pageViewRect.left + surfaceWidth*0;
				r = pageViewRect.left + surfaceWidth + surfaceWidth*0;
				t = pageViewRect.top;
				b = pageViewRect.top + surfaceHeight;
				rect.set(l,t,r,b);
				break;
			case 1:
				l = pageViewRect.left + surfaceWidth*1;
				r = pageViewRect.left + surfaceWidth + surfaceWidth*1;
				t = pageViewRect.top;
				b = pageViewRect.top + surfaceHeight;
				rect.set(l,t,r,b);
				break;
			case 2:
				l = pageViewRect.left + surfaceWidth*2;
				r = pageViewRect.left + surfaceWidth + surfaceWidth*2;
				t = pageViewRect.top;
				b = pageViewRect.top + surfaceHeight;
				rect.set(l,t,r,b);
				break;
			case 3:
				l = pageViewRect.left + surfaceWidth*3;
				r = pageViewRect.left + surfaceWidth + surfaceWidth*3;
				t = pageViewRect.top;
				b = pageViewRect.top + surfaceHeight;
				rect.set(l,t,r,b);
				break;
			case 4:
				l = pageViewRect.left + surfaceWidth*0;
				r = pageViewRect.left + surfaceWidth + surfaceWidth*0;
				t = pageViewRect.top + surfaceHeight*1;
				b = pageViewRect.top + surfaceHeight + surfaceHeight*1;
				rect.set(l,t,r,b);
				break;
			case 5:
				l = pageViewRect.left + surfaceWidth*1;
				r = pageViewRect.left + surfaceWidth + surfaceWidth*1;
				t = pageViewRect.top + surfaceHeight*1;
				b = pageViewRect.top + surfaceHeight + surfaceHeight*1;
				rect.set(l,t,r,b);
				break;
			case 6:
				l = pageViewRect.left + surfaceWidth*2;
				r = pageViewRect.left + surfaceWidth + surfaceWidth*2;
				t = pageViewRect.top + surfaceHeight*1;
				b = pageViewRect.top + surfaceHeight + surfaceHeight*1;
				rect.set(l,t,r,b);
				break;
			case 7:
				l = pageViewRect.left + surfaceWidth*3;
				r = pageViewRect.left + surfaceWidth + surfaceWidth*3;
				t = pageViewRect.top + surfaceHeight*1;
				b = pageViewRect.top + surfaceHeight + surfaceHeight*1;
				rect.set(l,t,r,b);
				break;
			case 8:
				l = pageViewRect.left + surfaceWidth*0;
				r = pageViewRect.left + surfaceWidth + surfaceWidth*0;
				t = pageViewRect.top + surfaceHeight*2;
				b = pageViewRect.top + surfaceHeight + surfaceHeight*2;
				rect.set(l,t,r,b);
				break;
			case 9:
				l = pageViewRect.left + surfaceWidth*1;
				r = pageViewRect.left + surfaceWidth + surfaceWidth*1;
				t = pageViewRect.top + surfaceHeight*2;
				b = pageViewRect.top + surfaceHeight + surfaceHeight*2;
				rect.set(l,t,r,b);
				break;
			case 10:
				l = pageViewRect.left + surfaceWidth*2;
				r = pageViewRect.left + surfaceWidth + surfaceWidth*2;
				t = pageViewRect.top + surfaceHeight*2;
				b = pageViewRect.top + surfaceHeight + surfaceHeight*2;
				rect.set(l,t,r,b);
				break;
			case 11:
				l = pageViewRect.left + surfaceWidth*3;
				r = pageViewRect.left + surfaceWidth + surfaceWidth*3;
				t = pageViewRect.top + surfaceHeight*2;
				b = pageViewRect.top + surfaceHeight + surfaceHeight*2;
				rect.set(l,t,r,b);
				break;
			case 12:
				l = pageViewRect.left + surfaceWidth*0;
				r = pageViewRect.left + surfaceWidth + surfaceWidth*0;
				t = pageViewRect.top + surfaceHeight*3;
				b = pageViewRect.top + surfaceHeight + surfaceHeight*3;
				rect.set(l,t,r,b);
				break;
			case 13:
				l = pageViewRect.left + surfaceWidth*1;
				r = pageViewRect.left + surfaceWidth + surfaceWidth*1;
				t = pageViewRect.top + surfaceHeight*3;
				b = pageViewRect.top + surfaceHeight + surfaceHeight*3;
				rect.set(l,t,r,b);
				break;
			case 14:
				l = pageViewRect.left + surfaceWidth*2;
				r = pageViewRect.left + surfaceWidth + surfaceWidth*2;
				t = pageViewRect.top + surfaceHeight*3;
				b = pageViewRect.top + surfaceHeight + surfaceHeight*3;
				rect.set(l,t,r,b);
				break;
			case 15:
				l = pageViewRect.left + surfaceWidth*3;
				r = pageViewRect.left + surfaceWidth + surfaceWidth*3;
				t = pageViewRect.top + surfaceHeight*3;
				b = pageViewRect.top + surfaceHeight + surfaceHeight*3;
				rect.set(l,t,r,b);
				break;	
			default:
				break;
		}
		
		return rect;
	
	}
	
	
	
	/**
	 * Uses a 3x3 step with one big cell. Index 0 covers the top-left 2x2 block, 1 and 2 stack down
	 * the right column, and 3 to 5 run along the bottom row from left to right. On a page
	 * (0,0,300,300), index 0 gives (0,0,200,200), 1 gives (200,0,300,100), 2 gives
	 * (200,100,300,200) and 3 gives (0,200,100,300).
	 */
	private Rect getSixCellWindowRect(int nIndex, Rect pageViewRect  )
	{
		Rect rect = new Rect();
		// Integer division by 3 can leave up to 2 pixels unused at the right and bottom: a
		// 301-wide page gets steps of 100, and its last column ends at 300.
		int surfaceWidth = (pageViewRect.right - pageViewRect.left)/3;
		int surfaceHeight = (pageViewRect.bottom - pageViewRect.top)/3;
		
		int l,r,t,b;
		switch( nIndex )
		{
		case 0:
			l = pageViewRect.left+surfaceWidth*0;
			r = pageViewRect.left + surfaceWidth + surfaceWidth*1;
			t = pageViewRect.top;
			b = pageViewRect.top + surfaceHeight + surfaceHeight*1;
			rect.set(l,t,r,b);
			break;
		case 1:
			l = pageViewRect.left+surfaceWidth*2;
			r = pageViewRect.left + surfaceWidth + surfaceWidth*2;
			t = pageViewRect.top;
			b = pageViewRect.top + surfaceHeight;
			rect.set(l,t,r,b);
			break;
		case 2:
			l = pageViewRect.left+surfaceWidth*2;
			r = pageViewRect.left + surfaceWidth + surfaceWidth*2;
			t = pageViewRect.top+surfaceHeight*1;
			b = pageViewRect.top + surfaceHeight + surfaceHeight*1;
			rect.set(l,t,r,b);
			break;
		case 3:
			l = pageViewRect.left+surfaceWidth*0;
			r = pageViewRect.left + surfaceWidth + surfaceWidth*0;
			t = pageViewRect.top+surfaceHeight*2;
			b = pageViewRect.top + surfaceHeight + surfaceHeight*2;
			rect.set(l,t,r,b);
			break;
		case 4:
			l = pageViewRect.left+surfaceWidth*1;
			r = pageViewRect.left + surfaceWidth + surfaceWidth*1;
			t = pageViewRect.top+surfaceHeight*2;
			b = pageViewRect.top + surfaceHeight + surfaceHeight*2;
			rect.set(l,t,r,b);
			break;
		case 5:
			l = pageViewRect.left+surfaceWidth*2;
			r = pageViewRect.left + surfaceWidth + surfaceWidth*2;
			t = pageViewRect.top+surfaceHeight*2;
			b = pageViewRect.top + surfaceHeight + surfaceHeight*2;
			rect.set(l,t,r,b);
			break;
		default:
			break;
		}
		
		return rect;
	}
	
	/**
	 * Uses a 4x4 step with one big cell. Index 0 covers the top-left 3x3 block, 1 to 3 stack down
	 * the right column, and 4 to 7 run along the bottom row. On a page (0,0,400,400), index 0
	 * gives (0,0,300,300), 2 gives (300,100,400,200), 4 gives (0,300,100,400) and 7 gives
	 * (300,300,400,400).
	 */
	private Rect getEightCellWindowRect(int nIndex, Rect pageViewRect  )
	{
		Rect rect = new Rect();
		int surfaceWidth = (pageViewRect.right - pageViewRect.left)/4;
		int surfaceHeight = (pageViewRect.bottom - pageViewRect.top)/4;
		
		int l,r,t,b;
		switch( nIndex )
		{
		
			// The right and bottom edges are one step plus two more steps, which is three steps
			// from the page origin.
			case 0:
				rect.set(
						pageViewRect.left + surfaceWidth*0,
						pageViewRect.top,
						pageViewRect.left + surfaceWidth + surfaceWidth*2,
						pageViewRect.top + surfaceHeight + surfaceHeight*2);
				break;
				
			case 1:
				l = pageViewRect.left+surfaceWidth*3;
				r = pageViewRect.left+surfaceWidth+surfaceWidth*3;
				t = pageViewRect.top;
				b = pageViewRect.top+surfaceHeight;
				rect.set(l,t,r,b);
				break;
			case 2:
				l = pageViewRect.left+surfaceWidth*3;
				r = pageViewRect.left+surfaceWidth+surfaceWidth*3;
				t = pageViewRect.top + surfaceHeight;
				// surfaceHeight*1 + surfaceHeight equals two steps, so this cell occupies row 1.
				b = pageViewRect.top+surfaceHeight*1+surfaceHeight;
				rect.set(l,t,r,b);
				break;
			case 3:
				l = pageViewRect.left+surfaceWidth*3;
				r = pageViewRect.left+surfaceWidth+surfaceWidth*3;
				t = pageViewRect.top + surfaceHeight*2;
				b = pageViewRect.top+surfaceHeight+surfaceHeight*2;
				rect.set(l,t,r,b);
				break;
			case 4:
				l = pageViewRect.left+surfaceWidth*0;
				r = pageViewRect.left+surfaceWidth+surfaceWidth*0;
				t = pageViewRect.top + surfaceHeight*3;
				b = pageViewRect.top+surfaceHeight+surfaceHeight*3;
				rect.set(l,t,r,b);
				break;
			case 5:
				l = pageViewRect.left+surfaceWidth*1;
				r = pageViewRect.left+surfaceWidth+surfaceWidth*1;
				t = pageViewRect.top + surfaceHeight*3;
				b = pageViewRect.top+surfaceHeight+surfaceHeight*3;
				rect.set(l,t,r,b);
				break;
			case 6:
				l = pageViewRect.left+surfaceWidth*2;
				r = pageViewRect.left+surfaceWidth+surfaceWidth*2;
				t = pageViewRect.top + surfaceHeight*3;
				b = pageViewRect.top+surfaceHeight+surfaceHeight*3;
				rect.set(l,t,r,b);
				break;
			case 7:
				l = pageViewRect.left+surfaceWidth*3;
				r = pageViewRect.left+surfaceWidth+surfaceWidth*3;
				t = pageViewRect.top + surfaceHeight*3;
				b = pageViewRect.top+surfaceHeight+surfaceHeight*3;
				rect.set(l,t,r,b);
				break;
				
			// Any other index leaves the Rect at (0,0,0,0).
			default:
				break;
		}
		return rect;
	}
	
	/**
	 * A plain 3x3 grid numbered row by row, with column nIndex % 3 and row nIndex / 3. On a page
	 * (0,0,300,300), index 4 is the centre (100,100,200,200) and index 8 is (200,200,300,300). An
	 * index outside 0..8 returns a (0,0,0,0) Rect.
	 */
	private Rect getNineCellWindowRect(int nIndex, Rect pageViewRect  )
	{
		Rect rect = new Rect();
		int surfaceWidth = (pageViewRect.right - pageViewRect.left)/3;
		int surfaceHeight = (pageViewRect.bottom - pageViewRect.top)/3;
		
		int l,r,t,b;
		switch( nIndex )
		{
		case 0:
			l = pageViewRect.left + surfaceWidth*0;
			r = pageViewRect.left + surfaceWidth + surfaceWidth*0;
			t = pageViewRect.top;
			b = pageViewRect.top + surfaceHeight;
			rect.set(l,t,r,b);
			break;
		case 1:
		
			l = pageViewRect.left + surfaceWidth*1;
			r = pageViewRect.left + surfaceWidth + surfaceWidth*1;
			t = pageViewRect.top;
			b = pageViewRect.top + surfaceHeight;
			rect.set(l,t,r,b);
			break;
		case 2 :
			l = pageViewRect.left + surfaceWidth*2;
			r = pageViewRect.left + surfaceWidth + surfaceWidth*2;
			t = pageViewRect.top;
			b = pageViewRect.top + surfaceHeight;
			rect.set(l,t,r,b);
			break;
			
		case 3:
			l = pageViewRect.left + surfaceWidth*0;
			r = pageViewRect.left + surfaceWidth + surfaceWidth*0;
			t = pageViewRect.top + surfaceHeight*1;
			b = pageViewRect.top + surfaceHeight + surfaceHeight*1;
			rect.set(l,t,r,b);
			break;
		case 4 :
			l = pageViewRect.left + surfaceWidth*1;
			r = pageViewRect.left + surfaceWidth + surfaceWidth*1;
			t = pageViewRect.top + surfaceHeight*1;
			b = pageViewRect.top + surfaceHeight + surfaceHeight*1;
			rect.set(l,t,r,b);
			break;
		case 5 :
			l = pageViewRect.left + surfaceWidth*2;
			r = pageViewRect.left + surfaceWidth + surfaceWidth*2;
			t = pageViewRect.top + surfaceHeight*1;
			b = pageViewRect.top + surfaceHeight + surfaceHeight*1;
			rect.set(l,t,r,b);
			break;
			
		case 6:
			l = pageViewRect.left + surfaceWidth*0;
			r = pageViewRect.left + surfaceWidth + surfaceWidth*0;
			t = pageViewRect.top + surfaceHeight*2;
			b = pageViewRect.top + surfaceHeight + surfaceHeight*2;
			rect.set(l,t,r,b);
			break;
		case 7:
			l = pageViewRect.left + surfaceWidth*1;
			r = pageViewRect.left + surfaceWidth + surfaceWidth*1;
			t = pageViewRect.top + surfaceHeight*2;
			b = pageViewRect.top + surfaceHeight + surfaceHeight*2;
			rect.set(l,t,r,b);
			break;
		case 8:
			l = pageViewRect.left + surfaceWidth*2;
			r = pageViewRect.left + surfaceWidth + surfaceWidth*2;
			t = pageViewRect.top + surfaceHeight*2;
			b = pageViewRect.top + surfaceHeight + surfaceHeight*2;
			rect.set(l,t,r,b);
			break;
		default:
			break;
		}
				
		return rect;
	}
	
	/**
	 * A 2x2 grid numbered row by row: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. It
	 * splits at the halfway point but takes the right and bottom edges straight from the page, so
	 * an odd remainder goes to the right and bottom cells. On a page (0,0,401,301), index 0 is
	 * (0,0,200,150) and index 3 is (200,150,401,301). Unlike the other layouts, an index outside
	 * 0..3 returns null.
	 */
	private Rect getFourCellWindowRect(int nIndex, Rect pageViewRect  )
	{
		Rect rect = new Rect();
		switch( nIndex )
		{
			case 0:
				rect.set(pageViewRect.left,
						pageViewRect.top,
						(pageViewRect.right - pageViewRect.left)/2 + pageViewRect.left,
						(pageViewRect.bottom - pageViewRect.top)/2 +pageViewRect.top);
				break;
			case 1:
			
				rect.set((pageViewRect.right - pageViewRect.left)/2 + pageViewRect.left,pageViewRect.top, 
						pageViewRect.right, 
						(pageViewRect.bottom - pageViewRect.top)/2 + pageViewRect.top);
				break;
				
			case 2:
				rect.set(pageViewRect.left, 
						(pageViewRect.bottom - pageViewRect.top)/2 + pageViewRect.top, 
						(pageViewRect.right - pageViewRect.left)/2 + pageViewRect.left, 
						pageViewRect.bottom );
				break;
				
			case 3:
				rect.set((pageViewRect.right - pageViewRect.left)/2 + pageViewRect.left,
						(pageViewRect.bottom - pageViewRect.top)/2 + pageViewRect.top, 
						pageViewRect.right,
						pageViewRect.bottom );
				break;
				
			default:
				return null;
				
		}
		
		return rect;
	}
	
	/**
	 * Dispatches on the cell count fixed at construction. nIndex is ignored for the one-cell
	 * layout, and any count without a layout returns null, so callers must check for null. Each
	 * call builds a new Rect and leaves pageViewRect unchanged.
	 */
	public Rect getCellWindowRect( int nIndex, Rect pageViewRect )
	{
		
		switch(mCellNumber)
		{
			case 1:
				return getOneCellWindowRect( pageViewRect );
			case 4:
				return getFourCellWindowRect( nIndex, pageViewRect );
			case 6:
				return getSixCellWindowRect( nIndex, pageViewRect  );
			case 8:
				return getEightCellWindowRect( nIndex, pageViewRect  );
			case 9:
				return getNineCellWindowRect( nIndex, pageViewRect );
			case 16:
				return getSixteenCellWindowRect( nIndex, pageViewRect );
			default:
				return null;
		}
	
	}

}
