/*
 * Turns a focusable image into a marker that can be dragged or moved by keys, forwarding its
 * touch, key, focus and draw events to one MarkerListener. Key steps grow while a key repeats and
 * reset on key release, and touch positions are passed as raw screen x so the listener can follow
 * a drag across the whole screen.
 */
package talnobex.music.mp3cutter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

// A focusable marker image that reports drags, key moves and focus
// changes to its listener.
public class MarkerView extends AppCompatImageView {
    private MarkerListener listener;
    /**
     * Counts onKeyDown calls since the last key up, so a held key moves the marker faster.
     */
    private int keyRepeatCount;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        keyRepeatCount = 0;
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The listener is told after the image has drawn, on every redraw.
        super.onDraw(canvas);
        if (listener != null) {
            listener.onMarkerDraw();
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus,
                                  int direction, Rect previouslyFocusedRect) {
        // The listener hears only focus gains, and before the view's own focus handling runs.
        if (gainFocus && listener != null) {
            listener.onFocused(this);
        }

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        keyRepeatCount++;
        // Step grows with the number of repeated key presses
        int delta = (int)(Math.sqrt(1 + (keyRepeatCount / 2)));
        // The count still rises without a listener, and the key falls through to the default
        // handling.
        if (listener == null) {
            return super.onKeyDown(keyCode, event);
        }

        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                listener.onMoveLeft(this, delta);
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                listener.onMoveRight(this, delta);
                return true;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                listener.onCenterPressed(this);
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key up makes the next press start again at a step of 1.
        keyRepeatCount = 0;

        if (listener != null) {
            listener.onKeyReleased();
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touching the marker also focuses it, so later key moves go to this marker.
                requestFocus();
                listener.onDragStart(this, event.getRawX());
                break;

            case MotionEvent.ACTION_MOVE:
                listener.onDragMove(this, event.getRawX());
                break;

            case MotionEvent.ACTION_UP:
                listener.onDragEnd(this);
                break;

            default:
                break;
        }

        // Returning true for every action claims the gesture, so MOVE and UP events keep arriving
        // here.
        return true;
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    public interface MarkerListener {
        void onMarkerDraw();
        void onFocused(MarkerView markerView);
        void onMoveLeft(MarkerView markerView, int pixels);
        void onMoveRight(MarkerView markerView, int pixels);
        void onDragStart(MarkerView markerView, float rawX);
        void onDragEnd(MarkerView markerView);
        void onDragMove(MarkerView markerView, float rawX);
        void onKeyReleased();
        void onCenterPressed(MarkerView markerView);
    }
}
