/*
 * Draws a circular progress indicator: a ring, a coloured wave that fills the disc from the bottom
 * up to the progress level, an outer arc track ending in a dot, and a centred percentage. Sizes
 * are set in onSizeChanged. A looping animator started on the first onDraw scrolls the wave,
 * recomputes level, text and arc from progress and max on each frame, and asks for a redraw.
 * Progress is set with setProgress and setMax or animated with startLoading, and visibility
 * changes pause and restart both animators.
 */
package com.dravitra.larkapp.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.dravitra.larkapp.R;

// 波浪进度条
public class WaveView extends View {
    private int mWaveAmplitude;

    private Paint mPaint;
    private Path mPath;
    private Paint mTextPaint;


    private int mOffset;
    /**
     * Height of the wave baseline above the circle's bottom: 0 when empty, 2 * circleRadius when
     * full.
     */
    private int mWaveHeight;
    private Paint mLinePaint;
    private Paint mCirclePaint;
    private int circleRadius;
    private String TAG = getClass().getSimpleName();
    /**
     * Only the ratio progress / max is used, clamped to 0..1. max is 0 until setMax, and any
     * positive progress then counts as full.
     */
    private float progress;
    private float max;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.WaveView);
        // The stroke factor is a fraction of circleRadius.
        textSize = a.getDimension(R.styleable.WaveView_wv_textSize, 16);//文字大小
        colorInt = a.getColor(R.styleable.WaveView_wv_color, Color.parseColor("#4DC1AD"));//进度条颜色
        strokeWidthFactor = a.getFloat(R.styleable.WaveView_wv_strokeFactor, .1f);//圆弧大小
        a.recycle();
        init();
    }

    @ColorInt
    private int colorInt;
    private float textSize;
    private double strokeWidthFactor;

    private void init() {
        double random = Math.random();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(colorInt);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(colorInt);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(colorInt);
        mCirclePaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new Paint();
        mTextPaint.setColor(colorInt);
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setAntiAlias(true);
        Log.d(TAG, "init: " + textSize + "   " + random);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mOffset = 0;
        mWaveHeight = 0;

        mPath = new Path();
        mLinePath = new Path();
        mPathMeasure = new PathMeasure();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // circleRadius is a third of the smaller content side. On a 300px square it is 100:
        // mWaveAmplitude 20, stroke 10 with the default 0.1 factor, dotRadius 5 (integer 500/85).
        circleRadius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3;
        mWaveAmplitude = (int) (circleRadius * .2);
        float stroke = (float) (circleRadius * strokeWidthFactor);
        mCirclePaint.setStrokeWidth(stroke);
        mLinePaint.setStrokeWidth(stroke / 2);
        dotRadius = circleRadius * 5 / 85;
        // x and y are the right and bottom edges of the circle's bounding box. The wave path uses
        // x as its span and y as the circle's bottom.
        x = getWidth() / 2 + circleRadius;
        y = getHeight() / 2 + circleRadius;
        Path circlePath = new Path();

        // The track radius is 1.5 * circleRadius, pulled in by stroke / 4 (half the line paint's
        // width) and by the dot radius, so both still fit. On the 300px square it spans 7.5 to
        // 292.5 on each axis, and the dot's edge reaches 0.
        RectF rectF = new RectF(getWidth() / 2 - circleRadius * 3 / 2 + stroke / 4 + dotRadius,
                getHeight() / 2 - circleRadius * 3 / 2 + stroke / 4 + dotRadius,
                getWidth() / 2 + circleRadius * 3 / 2 - stroke / 4 - dotRadius,
                getHeight() / 2 + circleRadius * 3 / 2 - stroke / 4 - dotRadius);
        // Starts at 270 degrees, the top, and sweeps a full turn clockwise, so a segment from
        // length 0 grows clockwise from twelve o'clock.
        circlePath.addArc(rectF, 270, 360);
        mPathMeasure.setPath(circlePath, true);
    }

    int x;
    int y;
    private int dotRadius;
    private Path mLinePath;
    private ValueAnimator mLocalAnimator;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPath.reset();
        // A separate layer lets SRC_IN below combine only with what this view drew, not with the
        // window behind.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        // Stroked at circleRadius * (1 - factor / 2), so a stroke circleRadius * factor wide ends
        // at circleRadius; with radius 100 and 0.1 the centre line is at 95.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (float) (circleRadius * (1 - strokeWidthFactor / 2f)), mCirclePaint);

        //wave
        mPaint.setColor(Color.WHITE);
        // The white disc fills the inside of the ring, so that SRC_IN has pixels to keep the wave
        // on.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (float) (circleRadius * (1 - strokeWidthFactor / 2f) + 1), mPaint);

        // SRC_IN keeps the wave only where the layer already has pixels, which clips it to the
        // ring and the white disc.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mPaint.setColor(colorInt);

        // The closed path runs from the baseline at y - mWaveHeight down to y, the circle's
        // bottom. Its top edge is four quadratic curves spaced x / 2 apart, whose control points
        // alternate between below and above the baseline. One period is x wide, so running mOffset
        // from 0 to x and starting over repeats the same shape.
        mPath.moveTo(x + mOffset, y - mWaveHeight);
        mPath.lineTo(x + mOffset, y);
        mPath.lineTo(-(x + mOffset), y);
        mPath.lineTo(-(x + mOffset), y - mWaveHeight);
        mPath.quadTo(-(x * 3) / 4 + mOffset, y - mWaveHeight + mWaveAmplitude, -x / 2 + mOffset, y - mWaveHeight);
        mPath.quadTo(-x / 4 + mOffset, y - mWaveHeight - mWaveAmplitude, 0 + mOffset, y - mWaveHeight);
        mPath.quadTo(x / 4 + mOffset, y - mWaveHeight + mWaveAmplitude, x / 2 + mOffset, y - mWaveHeight);
        mPath.quadTo((x * 3) / 4 + mOffset, y - mWaveHeight - mWaveAmplitude, x + mOffset, y - mWaveHeight);
        mPath.close();
        canvas.drawPath(mPath, mPaint);


        mLinePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(mLinePath, mLinePaint);
        mLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(pos[0], pos[1], dotRadius, mLinePaint);


        // The looping animator is created on the first draw after attach. It moves mOffset 0..x
        // every 1.5 s and recomputes level, text and track from progress/max on each frame.
        if (!mIsAnimatorPlaying) {
            mIsAnimatorPlaying = true;
            animator = ValueAnimator.ofInt(0, x);
            animator.setDuration(1500);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mOffset = (int) animation.getAnimatedValue();
                    // For progress 30 and max 100 the value is 0.3. With circleRadius 100 the
                    // baseline rises 60px, the text reads 30%, and the track covers 30% of its
                    // length clockwise from the top.
                    double value = Math.min(Math.max(0, progress / max), 1);
                    mWaveHeight = (int) (value * circleRadius * 2);
                    mText = String.valueOf((int) (value * 100)) + "%";

                    // Once the baseline passes the centre, the text sits over the wave, so it
                    // turns white for contrast.
                    if(mWaveHeight>circleRadius){
                        mTextPaint.setColor(Color.WHITE);
                    }else{
                        mTextPaint.setColor(colorInt);
                    }
                    mLinePath.reset();
                    mPathMeasure.getSegment(0, (float) (mPathMeasure.getLength() * value), mLinePath, true);
                    mPathMeasure.getPosTan((float) (mPathMeasure.getLength() * value), pos, null);
                    // A zero-length line is added to the extracted segment, a known workaround for
                    // segments that otherwise fail to draw on older platform releases.
                    mLinePath.rLineTo(0, 0);
                    // This is the only redraw trigger here; setProgress and startLoading only
                    // change progress and rely on this loop to show it.
                    postInvalidate();
                }
            });
            animator.start();
        }

        // The baseline is placed at centre + half the font height - bottom, which centres the text
        // box vertically.
        canvas.drawText(mText, getWidth() / 2, getHeight() / 2 + (mTextPaint.getFontMetrics().bottom - mTextPaint.getFontMetrics().top) / 2 - mTextPaint.getFontMetrics().bottom, mTextPaint);

        mPaint.setXfermode(null);
        mTextPaint.setXfermode(null);

        canvas.restoreToCount(count);
    }

    private ValueAnimator animator;

    private boolean mIsAnimatorPlaying;
    private PathMeasure mPathMeasure;
    private String mText;
    private float[] pos = new float[2];

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Also fires when an ancestor's visibility changes, so hiding a parent pauses both
        // animators too.
        if (visibility == VISIBLE) {
            restartAnim();
        } else {
            pauseAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseAnim();
    }

    /**
     * Animates progress linearly from its current value to destProgress over duration ms. It does
     * nothing while hidden or when progress is already at or past the target, so it only moves
     * forward; resetProgress allows starting lower. A running animation is cancelled, and the new
     * one starts from where it stopped.
     */
    public void startLoading(float destProgress, int duration) {
        if (getVisibility() != VISIBLE) {
            Log.d(TAG, "startLoading: 1");
            return;
        }
        if (progress >= destProgress) {
            Log.d(TAG, "startLoading: 2 " + progress + " " + destProgress);
            return;
        }
        if (mLocalAnimator != null && mLocalAnimator.isRunning()) {
            Log.d(TAG, "startLoading: 3");
            mLocalAnimator.cancel();
        }
        Log.d(TAG, "startLoading:4 " + destProgress);
        mLocalAnimator = ValueAnimator.ofFloat(progress, destProgress);
        mLocalAnimator.setDuration(duration);
        mLocalAnimator.setInterpolator(new LinearInterpolator());
        mLocalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
            }
        });
        mLocalAnimator.start();
    }

    public void pauseAnim() {
        Log.d(TAG, "pauseAnim: ");
        if (animator != null) {
            animator.pause();
        }
        if (mLocalAnimator != null) {
            mLocalAnimator.pause();
        }
    }

    /**
     * The wave loop starts again; the progress animation resumes where it was paused.
     */
    public void restartAnim() {
        Log.d(TAG, "restartAnim: ");
        if (animator != null) {
            Log.d(TAG, "restartAnim: 22222");
            animator.start();
        }
        if (mLocalAnimator != null) {
            // resume has no effect on an animator that is not paused.
            mLocalAnimator.resume();
        }
    }

    /**
     * Called on detach. Nulls the looping animator and clears mIsAnimatorPlaying, so the first
     * onDraw after a re-attach creates it again.
     */
    public void releaseAnim() {
        Log.d(TAG, "releaseAnim: ");
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        mIsAnimatorPlaying = false;
        if (mLocalAnimator != null) {
            mLocalAnimator.cancel();
            mLocalAnimator = null;
        }
    }

    /**
     * Cancels any startLoading animation and zeroes progress, so a later startLoading can reach
     * any target above 0.
     */
    public void resetProgress() {
        if (mLocalAnimator != null) {
            mLocalAnimator.cancel();
            mLocalAnimator = null;
        }
        progress = 0;
    }
}
