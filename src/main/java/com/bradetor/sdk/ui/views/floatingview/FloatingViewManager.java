/*
 * Manages overlay windows added through WindowManager. addViewToWindow wraps a view in a
 * FrameLayout window whose touch handling drives dragging, edge snapping, dropping on the trash
 * and tap forwarding. With the trash enabled, the first call also adds one shared, non-touchable
 * trash icon window. Every window, trash included, is tracked in one list, so
 * removeAllViewToWindow removes them together and then notifies the FloatingViewListener. Icons
 * and the trash flag must be set before addViewToWindow, since the trash window is only created
 * there.
 */
package com.bradetor.sdk.ui.views.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows views in overlay windows over other apps: each view sits in a FrameLayout window that
 * follows the finger when dragged and snaps to the nearer side on release; while dragging, a trash
 * icon at the bottom centre removes the views when they are dropped on it. A tap goes to the
 * view's own click listener.
 */
public class FloatingViewManager {

    public interface OnCustomEventListener {
        void onEvent();
    }

    /**
     * overMargin is the distance in pixels a released window is placed beyond the left or right
     * screen edge; 0 keeps it flush.
     */
    public static class Options {
        public float shape;
        public int overMargin;
    }

    private final Context mContext;
    private final FloatingViewListener mListener;
    private final WindowManager mWindowManager;
    /**
     * Holds every window added to the WindowManager, the trash view included, so removal finds
     * them all.
     */
    private final List<View> mWindows = new ArrayList<View>();
    private ImageView mTrashView;
    private int mFixedTrashIcon;
    private int mActionTrashIcon;
    private boolean mTrashViewEnabled;
    private OnCustomEventListener mOnTouchEvent;
    private OnCustomEventListener mOnDragEvent;
    private OnCustomEventListener mOnRelease;
    private OnCustomEventListener mOnRemoveKul;

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        mContext = context;
        mListener = listener;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setFixedTrashIconImage(int drawableRes) {
        mFixedTrashIcon = drawableRes;
    }

    public void setActionTrashIconImage(int drawableRes) {
        mActionTrashIcon = drawableRes;
    }

    public void setTrashViewEnabled(boolean enabled) {
        mTrashViewEnabled = enabled;
    }

    public void setOnTouchEvent(OnCustomEventListener listener) {
        mOnTouchEvent = listener;
    }

    public void setOnDragEvent(OnCustomEventListener listener) {
        mOnDragEvent = listener;
    }

    public void setOnRelease(OnCustomEventListener listener) {
        mOnRelease = listener;
    }

    public void setOnRemoveKul(OnCustomEventListener listener) {
        mOnRemoveKul = listener;
    }

    /**
     * Every overlay is non-focusable, so key input stays with the app beneath.
     * TYPE_APPLICATION_OVERLAY is the overlay type from Android O on, and TYPE_PHONE is used
     * before that.
     */
    private static WindowManager.LayoutParams overlayParams(int flags, int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | flags, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        return params;
    }

    public void addViewToWindow(final View view, final Options options) {
        final WindowManager.LayoutParams params = overlayParams(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, Gravity.TOP | Gravity.LEFT);
        // Movement within the system touch slop counts as a tap, not a drag.
        final int touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        FrameLayout container = new FrameLayout(mContext) {
            private float mDownX, mDownY;
            private int mStartX, mStartY;
            private boolean mDragging;

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // Deltas are measured from the ACTION_DOWN point in raw screen coordinates, so
                // they stay correct while the window moves under the finger. On ACTION_DOWN itself
                // they are stale and unused.
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getRawX();
                        mDownY = event.getRawY();
                        // Records the window position at touch-down. Moves are applied relative to
                        // it, so the view keeps its offset from the finger.
                        mStartX = params.x;
                        mStartY = params.y;
                        mDragging = false;
                        fire(mOnTouchEvent);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A drag starts once the finger moves farther than the slop. For example,
                        // with a slop of 16, a move of (10, 15) is about 18 and starts it. From
                        // then on the trash stays visible until release.
                        if (!mDragging && Math.hypot(dx, dy) > touchSlop) {
                            mDragging = true;
                            showTrash(true);
                        }
                        if (mDragging) {
                            params.x = mStartX + (int) dx;
                            params.y = mStartY + (int) dy;
                            mWindowManager.updateViewLayout(this, params);
                            if (mTrashView != null) {
                                mTrashView.setImageResource(isOverTrash(event) ? mActionTrashIcon : mFixedTrashIcon);
                            }
                            fire(mOnDragEvent);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Computed before the trash is hidden. Only a drag that ends over the
                        // trash removes the windows.
                        boolean dropped = mDragging && isOverTrash(event);
                        showTrash(false);
                        if (dropped) {
                            fire(mOnRemoveKul);
                            removeAllViewToWindow();
                            // All windows are already removed, so the snap and release steps below
                            // must not run on this detached window.
                            break;
                        }
                        if (mDragging) {
                            // Snaps by the window's centre. With a screen width of 1080, a window
                            // width of 100 and x of 400, the centre 450 is below 540, so x becomes
                            // -overMargin. At x of 600 it becomes 1080 - 100 + overMargin.
                            int screenWidth = getResources().getDisplayMetrics().widthPixels;
                            params.x = params.x + getWidth() / 2 < screenWidth / 2 ? -options.overMargin
                                    : screenWidth - getWidth() + options.overMargin;
                            mWindowManager.updateViewLayout(this, params);
                        }
                        fire(mOnRelease);
                        // Only an ACTION_UP without a drag is a tap; a cancelled gesture never
                        // clicks. This method returns true without calling super, so the wrapped
                        // view gets no touch events, and clicks reach it only through
                        // performClick.
                        if (!mDragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                            view.performClick();
                        }
                        break;
                }
                return true;
            }
        };
        container.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mWindowManager.addView(container, params);
        mWindows.add(container);
        // Only one trash window exists per set of windows. It is not touchable, so drops are
        // detected from the dragged window's event coordinates.
        if (mTrashViewEnabled && mTrashView == null) {
            mTrashView = new ImageView(mContext);
            mTrashView.setImageResource(mFixedTrashIcon);
            mTrashView.setVisibility(View.GONE);
            mWindowManager.addView(mTrashView, overlayParams(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            mWindows.add(mTrashView);
        }
    }

    private void showTrash(boolean show) {
        if (mTrashView != null) {
            mTrashView.setImageResource(mFixedTrashIcon);
            mTrashView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isOverTrash(MotionEvent event) {
        if (mTrashView == null) {
            return false;
        }
        int[] location = new int[2];
        mTrashView.getLocationOnScreen(location);
        // Hit-tests raw screen coordinates against the trash's on-screen bounds, edges included.
        return event.getRawX() >= location[0] && event.getRawX() <= location[0] + mTrashView.getWidth()
                && event.getRawY() >= location[1] && event.getRawY() <= location[1] + mTrashView.getHeight();
    }

    private static void fire(OnCustomEventListener listener) {
        if (listener != null) {
            listener.onEvent();
        }
    }

    /**
     * With no windows left, a repeat call does nothing and does not notify the listener again.
     */
    public void removeAllViewToWindow() {
        if (mWindows.isEmpty()) {
            return;
        }
        for (View window : mWindows) {
            mWindowManager.removeViewImmediate(window);
        }
        mWindows.clear();
        // Cleared so the next addViewToWindow with the trash enabled builds a new trash window.
        mTrashView = null;
        mListener.onFinishFloatingView();
    }
}
