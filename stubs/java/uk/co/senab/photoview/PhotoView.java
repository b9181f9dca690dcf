// Stand-in for the PhotoView library's PhotoView: an ImageView that zooms (pinch, double tap) and pans with a matrix.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    // The three matrices are null while ImageView's constructor calls the overrides below.
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private ScaleType fitType;
    private boolean zoomable = true;
    private b_2.c matrixChangeListener;
    private b_2.e viewTapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (fitType == null) {
            fitType = ScaleType.FIT_CENTER;
        }
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) {
                return true;
            }

            // There is no onFling, so a pan stops where the finger lifts; the library keeps the
            // image moving with a fling.
            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (zoomable && !scaleDetector.isInProgress()) {
                    suppMatrix.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override public boolean onDoubleTap(MotionEvent e) {
                if (zoomable) {
                    // Double tap only toggles between zoom 1 and MID_SCALE, and jumps there at
                    // once, whereas the library's double tap steps up through its middle and
                    // maximum scales and animates each change.
                    zoomBy((getScale() < MID_SCALE ? MID_SCALE : 1f) / getScale(), e.getX(), e.getY());
                }
                return true;
            }

            @Override public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.a(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
        update();
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            suppMatrix.reset();
            apply();
        }
    }

    /** The user's zoom: 1 when fitted by the scale type. */
    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** The scale type fits the drawable at zoom 1; the view itself always draws with a matrix. */
    @Override public void setScaleType(ScaleType scaleType) {
        fitType = scaleType;
        super.setScaleType(ScaleType.MATRIX);
        if (drawMatrix != null) {
            update();
        }
    }

    /** A new image starts unzoomed. */
    @Override public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawMatrix != null) {
            suppMatrix.reset();
            update();
        }
    }

    public void setOnMatrixChangeListener(b_2.c listener) {
        matrixChangeListener = listener;
    }

    public void setOnViewTapListener(b_2.e listener) {
        viewTapListener = listener;
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        if (zoomable) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        // While zoomed in, a drag pans the image instead of paging the parent.
        if (getParent() != null) {
            // The parent is kept from the drag the whole time the image is zoomed, even once the
            // image reaches its edge; by default the library hands a drag that reaches an edge
            // back to the parent.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        }
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        apply();
    }

    /** Fits the drawable into the view by the scale type, then applies the zoom. */
    private void update() {
        Drawable drawable = getDrawable();
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        if (drawable == null || vw <= 0 || vh <= 0 || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0) {
            apply();
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        RectF src = new RectF(0, 0, dw, dh);
        RectF dst = new RectF(0, 0, vw, vh);
        float scale;
        switch (fitType) {
            case CENTER:
                baseMatrix.postTranslate((vw - dw) / 2, (vh - dh) / 2);
                break;
            case CENTER_CROP:
                scale = Math.max(vw / dw, vh / dh);
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
                break;
            case CENTER_INSIDE:
                scale = Math.min(1f, Math.min(vw / dw, vh / dh));
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
                break;
            case FIT_START:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
                break;
            case FIT_XY:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                break;
            case MATRIX:
                break;
            default:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /** Keeps the image on screen (centred when smaller than the view), shows it and reports the change. */
    private void apply() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = displayRect();
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        suppMatrix.postTranslate(shift(rect.left, rect.right, vw), shift(rect.top, rect.bottom, vh));
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
        if (matrixChangeListener != null) {
            matrixChangeListener.a(this, displayRect());
        }
    }

    private static float shift(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    private RectF displayRect() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(suppMatrix);
        matrix.mapRect(rect);
        return rect;
    }
}
