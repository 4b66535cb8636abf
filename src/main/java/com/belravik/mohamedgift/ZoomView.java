/*
 * An ImageView that draws its image through a matrix built from three fields, scale and the tx/ty
 * pan offsets, and lets the user change them by touch. Every touch event is passed first to a
 * pinch detector and a tap/fling detector, then handled directly for panning; each path edits the
 * fields and calls applyTransform, which rebuilds the matrix. Zoom runs from 1 to 4, and a scale
 * above 1.05 counts as zoomed: panning works only then, while fling swipes to neighbouring items
 * work only at fit scale. clamp bounds the pan so the enlarged image can't be moved entirely out
 * of view. The matrix starts from the image fitted to the view, as FIT_CENTER would fit it.
 */
package com.belravik.mohamedgift;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch-zoom, pan, double-tap zoom and fling swipe
 * navigation.
 */
public class ZoomView extends ImageView {

    public interface SwipeListener {
        /** -1 = toward previous (swipe right), +1 = toward next (swipe left). */
        void onSwipe(int delta);
    }

    private float scale = 1f;
    /**
     * Pan offset in pixels, applied after scaling about the view's centre.
     */
    private float tx = 0, ty = 0;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;

    /**
     * Finger position and pan offset saved on ACTION_DOWN; each move computes the new pan from
     * these rather than adding up small deltas.
     */
    private float downX, downY;
    private float startX, startY;
    private SwipeListener swipeListener;

    public ZoomView(final Context c) {
        super(c);
        // Matrix mode makes the view draw with the matrix set in applyTransform instead of its own
        // fitting.
        setScaleType(ScaleType.MATRIX);
        setAdjustViewBounds(false);

        scaleDetector = new ScaleGestureDetector(c, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Multiplies the current scale by the pinch factor and holds it within 1–4; 3.0 ×
                // 1.5 gives 4.5, which is capped at 4.
                float ns = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
                // Back at fit scale the pan is cleared so the image returns to the centre.
                if (ns == 1f) {
                    tx = ty = 0f;
                }
                scale = ns;
                // The pan is held within the bounds of the new scale.
                clamp();
                applyTransform();
                return true;
            }
        });

        tapDetector = new GestureDetector(c, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // A fling counts only at fit scale, so a quick pan on a zoomed image is never
                // taken as a swipe.
                if (scale > 1.05f || e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // The horizontal travel must exceed 70 pixels and the vertical travel before a
                // swipe is reported.
                if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY()) && Math.abs(dx) > 70) {
                    if (swipeListener != null) {
                        // A finger moving left (negative dx) asks for the next item, moving right
                        // for the previous one.
                        swipeListener.onSwipe(dx < 0 ? 1 : -1);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles: zoomed returns to fit with no pan, fit zooms to 2.4.
                if (scale > 1.05f) {
                    scale = 1f;
                    tx = ty = 0f;
                } else {
                    scale = 2.4f;
                    // Moves the tapped point toward the centre; on a 1000px-wide view, a tap at
                    // x=100 gives tx = (500 - 100) × 0.8 = 320, within the clamp limit of 700.
                    tx = (getWidth() / 2f - e.getX()) * 0.8f;
                    ty = (getHeight() / 2f - e.getY()) * 0.8f;
                    clamp();
                }
                applyTransform();
                return true;
            }
        });
    }

    public void setSwipeListener(SwipeListener l) {
        swipeListener = l;
    }

    /** Back to fit scale with no pan. */
    public void reset() {
        scale = 1f;
        tx = ty = 0f;
        applyTransform();
    }

    public boolean isZoomed() {
        return scale > 1.05f;
    }

    private void clamp() {
        // Keep the blown-up image from being flung entirely off-screen.
        float maxX = (scale - 1f) * getWidth() / 2f;
        float maxY = (scale - 1f) * getHeight() / 2f;
        tx = Math.max(-maxX, Math.min(maxX, tx));
        ty = Math.max(-maxY, Math.min(maxY, ty));
    }

    private void applyTransform() {
        Matrix m = new Matrix();
        // Fits the image to the view first, then scales about the view's centre and shifts by the
        // pan, so the same fields give the same picture whatever the view size.
        Drawable d = getDrawable();
        if (d != null) m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        m.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        m.postTranslate(tx, ty);
        setImageMatrix(m);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // The scale pivot depends on width and height, so the matrix is rebuilt whenever the size
        // changes.
        applyTransform();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, including the ones handled below, so pinch, double tap
        // and fling can be recognised during the same gesture.
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startX = tx;
                startY = ty;
                // While zoomed, keep pan gestures from the parent; at fit-scale
                // let the parent intercept freely.
                getParent().requestDisallowInterceptTouchEvent(scale > 1.05f);
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped while a pinch is in progress so two-finger moves only change
                // the scale.
                if (scale > 1.05f && !scaleDetector.isInProgress()) {
                    tx = startX + (event.getX() - downX);
                    ty = startY + (event.getY() - downY);
                    clamp();
                    applyTransform();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // When the gesture ends the parent may intercept touches again; a swipe has by then
                // taken this view off the stage.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }
}
