/*
 * Captures finger drawing into an off-screen bitmap and records each finished stroke as a list of
 * points in mStrokes. onTouchEvent draws the growing path in blue, redraws it in orange on release
 * and stores the stroke. processEvent feeds scripted relative-coordinate events through the same
 * path. onSizeChanged rebuilds the bitmap and calls clear, so resizing wipes both the picture and
 * the recorded strokes; onDraw copies the bitmap to the screen.
 */
package com.pelnono.canvas;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorritra.Stroke;
import com.pelnono.chemadviser.DrawingEvents;
import com.pelnono.chemadviser.R;

import java.util.ArrayList;

//our drawing area class, supports drawing
public class DrawingView extends View {
    //drawing path
    protected Path mPath;
    //drawing and canvas paint
    protected Paint mPaint;
    protected Paint mPaintFinal;
    //canvas
    protected Canvas mCanvas;
    //canvas bitmap
    protected Bitmap  mBitmap;

    protected BitmapDrawable mBackgroundImage;

    protected boolean isDrawing = false;
    
    private Stroke mCurrentStroke = new Stroke();
    public ArrayList<Stroke> mStrokes = new ArrayList<Stroke>();
    
    public DrawingView(Context context) {
	    super(context);
	    init();
    }

    public DrawingView(Context context, AttributeSet attrs) {
	    super(context,attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.DrawingView, 0, 0);

        try {
            Drawable d = a.getDrawable(R.styleable.DrawingView_backgroundImage);
            // The backgroundImage attribute must point at a bitmap; any other drawable type makes
            // this cast throw.
            mBackgroundImage = (BitmapDrawable) d;
        } finally {
            a.recycle();
        }
	    init();
    }

    protected void init() {
        setFocusableInTouchMode(true);
        mPath = new Path();
	    mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        int primaryColor = getContext().getResources().getColor(android.R.color.holo_blue_dark);
        mPaint.setColor(primaryColor);
	    mPaint.setStyle(Paint.Style.STROKE);
	    mPaint.setStrokeJoin(Paint.Join.ROUND);
	    mPaint.setStrokeCap(Paint.Cap.ROUND);
	    mPaint.setStrokeWidth(TOUCH_STROKE_WIDTH);

        mPaintFinal = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        int orange = getContext().getResources().getColor(android.R.color.holo_orange_dark);
        mPaintFinal.setColor(orange);
        mPaintFinal.setStyle(Paint.Style.STROKE);
        mPaintFinal.setStrokeJoin(Paint.Join.ROUND);
        mPaintFinal.setStrokeCap(Paint.Cap.ROUND);
        mPaintFinal.setStrokeWidth(TOUCH_STROKE_WIDTH);
        // Creates a 1x1 bitmap and canvas at once, so touch and clear calls made before layout
        // have a canvas to draw on.
        onSizeChanged(1, 1, 1, 1);
    }

	// recycle bitmap
	public void recycle() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
    
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
		// create new bitmap
        recycle();
        // createBitmap rejects zero sizes, hence the floor of 1 for a view not yet laid out.
        mBitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h),
                Bitmap.Config.RGB_565);
		// apply bitmap to graphics to draw to
        mCanvas = new Canvas(mBitmap);
        // Repaints the background on the new bitmap and drops all recorded strokes.
        clear();
    }

    //view assigned onDraw method
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //draw view
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
    }

    protected float mx, my;
    protected float mStartX;
    protected float mStartY;
    private static final float TOUCH_TOLERANCE = 4;
    private static final float TOUCH_STROKE_WIDTH = 4;
    
    public boolean onTouchEvent(MotionEvent event) {
	    requestFocus();
	    mx = event.getX();
	    my = event.getY();
		switch (event.getAction()) {
		    case MotionEvent.ACTION_DOWN:
                mStartX = mx;
			    mStartY = my;
			    mPath.reset();
			    mPath.moveTo(mx, my);

                mCurrentStroke.addPoint(new PointF(mx, my));
			    break;
			case MotionEvent.ACTION_MOVE:
                float diffX = Math.abs(mx - mStartX);
                float diffY = Math.abs(my - mStartY);
                // Points closer than TOUCH_TOLERANCE on both axes to the last kept point are
                // ignored. From (10,10), a move to (12,13) is dropped, but a move to (15,10) is
                // kept and becomes the new anchor.
                if (diffX >= TOUCH_TOLERANCE || diffY >= TOUCH_TOLERANCE) {
                    isDrawing = true;
                    // The previous point is the control and the midpoint is the end, which smooths
                    // the line; the whole path is redrawn each time.
                    mPath.quadTo(mStartX, mStartY, (mx + mStartX) / 2, (my + mStartY) / 2);
                    mStartX = mx;
                    mStartY = my;
                    mCanvas.drawPath(mPath, mPaint);
                    mCurrentStroke.addPoint(new PointF(mx, my));
                }
                break;
            case MotionEvent.ACTION_UP:
                // A touch that never moved past the tolerance is a tap: nothing is drawn, and its
                // single point is discarded along with the stroke below.
                if (isDrawing) {
                    mPath.lineTo(mx, my);
                    mCanvas.drawPath(mPath, mPaintFinal);
                    mPath.reset();

                    mCurrentStroke.addPoint(new PointF(mx, my));
                    mStrokes.add(mCurrentStroke);
                }
                // A fresh Stroke is needed because the finished one is now held in mStrokes.
                mCurrentStroke = new Stroke();
                isDrawing = false;
				break;
		}
        invalidate();
        return true;
    }

    public void processEvent(DrawingEvents.DrawingEvent event) {
        // rx and ry are fractions of the canvas size; for example, rx 0.5 on a 400-pixel-wide
        // canvas gives x 200.
        onTouchEvent(MotionEvent.obtain(
                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                event.action,
                mCanvas.getWidth() * event.rx, mCanvas.getHeight() * event.ry,
                0));
    }

    public void clear() {
        // The background is tiled across the view's size; without one, the canvas is filled white.
        if (mBackgroundImage != null) {
            mBackgroundImage.setBounds(0, 0, getWidth(), getHeight());
            mBackgroundImage.setTileModeXY(Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT);
            mBackgroundImage.draw(mCanvas);
        } else {
            mCanvas.drawColor(0xFFFFFFFF);
        }
        mCurrentStroke = new Stroke();
        mStrokes.clear();
        invalidate();
    }
}
