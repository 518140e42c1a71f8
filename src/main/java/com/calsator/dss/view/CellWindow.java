/*
 * Builds one play-window cell, a padded frame layout holding the picture, three control images and
 * a progress bar. It turns touches into ICellWinow calls. One-finger touches go through a
 * GestureDetector, with a copy of the ACTION_DOWN event kept so slide and fling distances are
 * measured from the first touch. A slide's direction is fixed at its first scroll and reported
 * again when the move ends. Once a second finger lands, the slide is ended, the detector is
 * cancelled and every event goes to CellWindowZoomDeal until the gesture ends.
 */
package com.calsator.dss.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * One cell of the play window: the picture and the control images over it. Touches become
 * ICellWinow calls: GestureDetector for taps, slides and flings, CellWindowZoomDeal for pinches.
 */
public class CellWindow extends FrameLayout {

    private final ICellWinow mGesture;
    private final CellWindowZoomDeal mZoomDeal;
    private final GestureDetector mDetector;
    private final ControlColor mColor = new ControlColor();
    private final ImageView mPicture;
    private final ImageView mOpenBtn;
    private final ImageView mRefreshBtn;
    private final ImageView mReplayBtn;
    private final ProgressBar mWaitProgress;
    /**
     * A copy of the latest ACTION_DOWN, owned here: it is obtained on each down and recycled when
     * replaced. It is null until the first down, and other touches are refused until then.
     */
    private MotionEvent mDown;
    // Direction of the one-finger move under way, null when there is none
    private IWindowListener.Direction mMoveDirection;
    /**
     * True from the first event with two or more pointers until an ACTION_UP or ACTION_CANCEL
     * arrives, even if only one finger remains.
     */
    private boolean mPinching;

    CellWindow(Context context, final PlayWindow owner, final int index, ICellWinow gesture) {
        super(context);
        mGesture = gesture;
        mZoomDeal = new CellWindowZoomDeal(gesture);
        mColor.setColor(context, "color/play_window_background", "color/title_background", 0);
        // One density-independent pixel of padding, rounded: at density 2.0 that is 2 px on each
        // side. This leaves a border where the focus or normal background set by setFocus shows
        // around the picture.
        int border = Math.round(getResources().getDisplayMetrics().density);
        setPadding(border, border, border, border);
        setFocus(false);

        mPicture = new ImageView(context);
        mPicture.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mPicture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mOpenBtn = addControl(android.R.drawable.ic_menu_add);
        mRefreshBtn = addControl(android.R.drawable.ic_menu_rotate);
        mReplayBtn = addControl(android.R.drawable.ic_media_play);
        mWaitProgress = new ProgressBar(context);
        addView(mWaitProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        OnClickListener controlClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click that is not on the open image, the replay image included, is
                // reported as Control_Reflash.
                owner.onControlClick(index, v == mOpenBtn
                        ? IWindowListener.ControlType.Control_Open : IWindowListener.ControlType.Control_Reflash);
            }
        };
        mOpenBtn.setOnClickListener(controlClick);
        mRefreshBtn.setOnClickListener(controlClick);
        mReplayBtn.setOnClickListener(controlClick);

        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return mGesture.onCellMoveDown(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mGesture.onDoubleClick();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mGesture.onLongClick(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Distances are measured from the saved down event, not from the scroll's own
                // deltas. For example, a down at (100,100) and a move to (160,110) give dx=60 and
                // dy=10, which direction turns into Right.
                float dx = e2.getX() - mDown.getX();
                float dy = e2.getY() - mDown.getY();
                // The direction is locked at the first scroll of a move, so a slide that curves
                // keeps it until endMove clears it.
                if (mMoveDirection == null) {
                    mMoveDirection = direction(dx, dy);
                }
                return mGesture.onCellMoving(mDown, e2, dx, dy, mMoveDirection);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling's direction comes from its velocities, chosen afresh, and may differ
                // from the locked slide direction.
                return mGesture.onFlingMoveing(mDown, e2, velocityX, velocityY, direction(velocityX, velocityY));
            }
        });
    }

    private ImageView addControl(int drawable) {
        ImageView image = new ImageView(getContext());
        image.setImageResource(drawable);
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return image;
    }

    /**
     * Eight directions: a move more than twice as long on one axis as on the other is straight,
     * anything else diagonal. Screen y grows downwards.
     */
    static IWindowListener.Direction direction(float dx, float dy) {
        // Worked cases: (30,-20) is Right_up, because 30 > 40 and 20 > 60 both fail, dx > 0 and dy
        // ≤ 0. (0,0) passes no test and falls through to Left_up.
        float ax = Math.abs(dx);
        float ay = Math.abs(dy);
        if (ax > 2 * ay) {
            return dx > 0 ? IWindowListener.Direction.Right : IWindowListener.Direction.Left;
        }
        if (ay > 2 * ax) {
            return dy > 0 ? IWindowListener.Direction.Down : IWindowListener.Direction.Up;
        }
        if (dx > 0) {
            return dy > 0 ? IWindowListener.Direction.Right_down : IWindowListener.Direction.Right_up;
        }
        return dy > 0 ? IWindowListener.Direction.Left_down : IWindowListener.Direction.Left_up;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (ev.getPointerCount() > 1 || mPinching) {
            // A second finger turns the gesture into a pinch until every finger is up
            if (!mPinching) {
                mPinching = true;
                // A slide under way is ended as not lifted (up=false) before the pinch takes over.
                endMove(ev, false);
                // A cancel copy of this event resets the detector so the pinch's events are not
                // later taken as a long press, scroll or fling. The copy is recycled because it
                // was obtained.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                mDetector.onTouchEvent(cancel);
                cancel.recycle();
            }
            mZoomDeal.dealZoomMode(ev);
            // Pinch mode stays on through later one-finger events and ends only with ACTION_UP or
            // ACTION_CANCEL.
            mPinching = !end;
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // The old copy is returned to the pool before it is replaced.
            if (mDown != null) {
                mDown.recycle();
            }
            mDown = MotionEvent.obtain(ev);
        }
        // Before any ACTION_DOWN has been seen, touches are refused so the scroll and fling
        // handlers never read a null mDown.
        if (mDown == null) {
            return false;
        }
        mDetector.onTouchEvent(ev);
        if (end) {
            // The up flag is true only for a real ACTION_UP; a cancel ends the move with false.
            endMove(ev, action == MotionEvent.ACTION_UP);
        }
        return true;
    }

    private void endMove(MotionEvent ev, boolean up) {
        // Only a move that onScroll gave a direction is reported. The field is cleared before the
        // call so the same move cannot be ended twice.
        if (mMoveDirection != null) {
            IWindowListener.Direction direction = mMoveDirection;
            mMoveDirection = null;
            mGesture.onCellMoveEnd(mDown, ev, ev.getX() - mDown.getX(), ev.getY() - mDown.getY(), direction, up);
        }
    }

    void setFocus(boolean focus) {
        if (focus) {
            mColor.setFocusBackground(this);
        } else {
            mColor.setNormalBackground(this);
        }
    }

    void setFrame(Bitmap frame) {
        mPicture.setImageBitmap(frame);
    }

    /** Electronic zoom: scales the picture about its centre. */
    void setPictureScale(float scale) {
        // Scaling uses the view's pivot, which defaults to its centre, so the picture grows past
        // the cell's edges rather than changing its layout.
        mPicture.setScaleX(scale);
        mPicture.setScaleY(scale);
    }

    public void playVideo() {
        mPicture.setVisibility(VISIBLE);
    }

    public void stopVideo() {
        // INVISIBLE keeps the picture's place in the layout while hiding the last frame.
        mPicture.setVisibility(INVISIBLE);
    }

    public void hideAllBtn() {
        showOnly(null);
    }

    public void showOpenBtn() {
        showOnly(mOpenBtn);
    }

    public void showRefreshBtn() {
        showOnly(mRefreshBtn);
    }

    public void showReplayBtn() {
        showOnly(mReplayBtn);
    }

    public void showWaitProgress() {
        showOnly(mWaitProgress);
    }

    private void showOnly(View control) {
        // Passing null matches none of the four views, so hideAllBtn sets all of them GONE.
        for (View v : new View[]{mOpenBtn, mRefreshBtn, mReplayBtn, mWaitProgress}) {
            v.setVisibility(v == control ? VISIBLE : GONE);
        }
    }
}
