/*
 * Draws a circular progress arc that grows clockwise from the top of the view, using the colour,
 * text size and stroke factor read from layout attributes. onSizeChanged loads the full circle
 * into a PathMeasure. The first onDraw then starts a repeating ValueAnimator that acts as a frame
 * tick: on each tick it turns progress/max into a fraction, cuts that share of the circle into the
 * drawn path, reports the percentage to the listener and invalidates. Callers either set max and
 * progress directly or call startLoading to animate progress upward over a duration. pauseAnim,
 * restartAnim, releaseAnim and resetProgress control both animators, and detaching from the window
 * releases them.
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
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.dravitra.larkapp.R;

import java.lang.reflect.Field;

public class CircleProgressView extends View {

    private String TAG = getClass().getSimpleName();
    private Paint mLinePaint;
    private Path mLinePath;
    private PathMeasure mPathMeasure;


    private boolean mIsAnimatorPlaying;
    /**
     * Kept as a float so startLoading can move it in fractional steps; only setProgress and
     * resetProgress can lower it.
     */
    private float progress;

    /**
     * Stays zero until setMax is called; with max at zero, any positive progress divides to
     * Infinity and the tick clamps it to a full ring.
     */
    private float max;
    private ProgessListener progessListener;
    /**
     * Drives progress for startLoading, while animator below is the endless tick that turns
     * progress into drawing.
     */
    private ValueAnimator mLocalAnimator;

    int x;
    int y;
    private ValueAnimator animator;
    private Paint mTextPaint;
    private float[] pos = new float[2];
    private String mText;
    private int circleRadius;
    /**
     * 圆圈宽度
     */
    private double strokeWidthFactor;
    @ColorInt
    private int colorInt;
    private float textSize;

    public CircleProgressView(Context context) {
        this(context, null);
    }
   public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
   }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read from the WaveView styleable; the text size defaults to 16 px.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WaveView);
        textSize = ta.getDimension(R.styleable.WaveView_wv_textSize, 16);
        colorInt = ta.getColor(R.styleable.WaveView_wv_color, Color.parseColor("#4DC1AD"));
        strokeWidthFactor = ta.getFloat(R.styleable.WaveView_wv_strokeFactor, 0.1f);
        ta.recycle();
        init();
    }

    private void init() {
        double random = Math.random();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(colorInt);


        mTextPaint = new Paint();
        mTextPaint.setColor(colorInt);
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setAntiAlias(true);
        Log.d(TAG, "init: "+textSize+"   "+random);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mLinePath = new Path();
        mPathMeasure = new PathMeasure();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A third of the smaller padded side, while the arc uses 1.5 times this. Example: a 300 by
        // 300 view with no padding gives circleRadius 100, strokeWidth 10, a paint width of 5, and
        // an arc rectangle from 2.5 to 297.5, inset by half the paint width so the stroke stays
        // inside the view.
        circleRadius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3;

        float strokeWidth = (float) (circleRadius * strokeWidthFactor);
        mLinePaint.setStrokeWidth(strokeWidth / 2);
        // x serves only as the end value of the tick animator, whose listener ignores its animated
        // value.
        x = getWidth() / 2 + circleRadius;
        y = getHeight() / 2 + circleRadius;
        Path circlePath = new Path();


        // The sweep starts at 270 degrees, the top of the circle, and runs a full turn clockwise,
        // so distance 0 along the measure is twelve o'clock.
        circlePath.addArc(
                new RectF(getWidth() / 2 - circleRadius * 3 / 2 + (strokeWidth / 4),
                        getHeight() / 2 - circleRadius * 3 / 2 + (strokeWidth / 4),
                        getWidth() / 2 + circleRadius * 3 / 2 - (strokeWidth / 4),
                        getHeight() / 2 + circleRadius * 3 / 2 - (strokeWidth / 4)
                ), 270, 360);
        mPathMeasure.setPath(circlePath, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Everything is drawn into an offscreen layer that restoreToCount below composites back
        // onto the canvas.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        // The stroke style is set before each draw because the line after drawPath leaves the
        // paint in FILL_AND_STROKE.
        mLinePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(mLinePath, mLinePaint);
        mLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The repeating animator is created once and serves only as a frame tick. releaseAnim
        // clears the flag, so the first draw after a re-attach creates the tick again.
        if (!mIsAnimatorPlaying) {
            mIsAnimatorPlaying = true;
            animator = ValueAnimator.ofInt(0, x);
            animator.setDuration(1500);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Example: progress 30 with max 120 gives v 0.25, so the listener receives 25
                    // and the segment covers the first quarter of the circle; clamping to 0..1
                    // caps any overshoot at a full ring.
                    double v = Math.max(0, progress / max);
                    v = Math.min(v, 1);
                    if (progessListener != null) {
                        progessListener.onProgressListener((int) (v * 100));
                    }
                    mLinePath.reset();
                    mPathMeasure.getSegment(0, (float) (v * mPathMeasure.getLength()), mLinePath, true);
                    mPathMeasure.getPosTan((float) (v * mPathMeasure.getLength()), pos, null);
                    mLinePath.rLineTo(0, 0);

                    // Triggers onDraw to paint the path just rebuilt; the tick repeats this every
                    // frame, even when progress is unchanged.
                    postInvalidate();
                }
            });
            animator.start();
        }
        canvas.restoreToCount(sc);

    }

    //设置测试最大进度
    public void setMax(int max) {
        this.max = max;
    }

    //设置测试当前进度
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setProgessListener(ProgessListener progessListener) {
        this.progessListener = progessListener;
    }


    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseAnim();
    }

    /**
     * 从当前进度到某个百分比往下的加载
     *
     * @param to       到某个百分比
     * @param duration 动画时长
     */
    public void startLoading(float to, int duration) {
        if (this.getVisibility() != View.VISIBLE) { // 只有在可见的情况下才播放
            Log.d(TAG, "startLoading: 1");
            return;
        }
        // Only forward loads start: a target at or below the current progress is ignored, so this
        // method never lowers progress.
        if (progress >= to) {
            Log.d(TAG, "startLoading: 2" + progress + " " + to);
            return;
        }

        // A running load is cancelled so two animators never write progress at once; the new one
        // starts from wherever the old one left progress.
        if (mLocalAnimator != null && mLocalAnimator.isRunning()) {
            Log.d(TAG, "startLoading: 3");
            mLocalAnimator.cancel();
        }
        Log.d(TAG, "startLoading:4 " + to);
        mLocalAnimator = ValueAnimator.ofFloat(progress, to).setDuration(duration);
        mLocalAnimator.setInterpolator(new LinearInterpolator());
        mLocalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animProgress = (float) animation.getAnimatedValue();
                // Example: going from 20 to 80 over 2000 ms raises progress by 3 every 100 ms; if
                // setProgress jumps it to 60 midway, animated values below 60 are skipped until
                // the animator passes 60.
                if (progress <= animProgress) { // 不让进度变小
                    progress = animProgress;
                }
            }
        });
        try {
            Field sDurationScale = getDurationScaleField();
            // The field is static, hence the null receiver; a scale of 1 makes the given duration
            // run in real time whatever the system animation scale. Any failure is printed and the
            // load still starts at the system scale.
            sDurationScale.setFloat(null, 1.0f); // 将全局动画时长缩放强制设为1
        } catch (Exception e) {
            e.printStackTrace();
        }
        mLocalAnimator.start();


    }

    @NonNull
    private static Field getDurationScaleField() throws NoSuchFieldException {
        Field sDurationScale = ValueAnimator.class.getDeclaredField("sDurationScale");
        sDurationScale.setAccessible(true);
        return sDurationScale;
    }


    /**
     * 暂停
     */
    public void pauseAnim() {
        Log.d(TAG, "pauseAnim: ");
        if (animator != null)
            animator.pause();
        if (mLocalAnimator != null)
            mLocalAnimator.pause();
    }

    /**
     * 重新开启动画
     */
    public void restartAnim() {
        Log.d(TAG, "restartAnim: ");
        // start() plays from the beginning instead of resuming, so the load animator replays from
        // its original start value; the raise-only listener ignores those values until they pass
        // the current progress.
        if (animator != null) {
            Log.d(TAG, "restartAnim: 22222");
            animator.start();
        }
        if (mLocalAnimator != null)
            mLocalAnimator.start();
    }

    /**
     * 释放动画
     */
    public void releaseAnim() {
        Log.d(TAG, "releaseAnim: ");
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Clearing the flag makes the next onDraw build a new tick animator.
        mIsAnimatorPlaying = false;
        if (mLocalAnimator != null) {
            mLocalAnimator.cancel();
            mLocalAnimator = null;
        }
    }

    public void resetProgress() {
        if (mLocalAnimator != null) {
            mLocalAnimator.cancel();
            mLocalAnimator = null;
        }
        // The listener hears 0 at once, and the still-running tick draws an empty ring on its next
        // frame.
        progress = 0;
        if (progessListener != null) {
            progessListener.onProgressListener(0);
        }
    }

    /**
     * Receives a whole percentage from 0 to 100 on every tick frame, not only when it changes.
     */
    public interface ProgessListener {
        void onProgressListener(int progess);
    }

}
