/*
 * Draws a row of dots centred in the view and moves a pulse along them. A repeating linear
 * Animation grows one dot from its base radius to an expanded radius while the previously grown
 * dot shrinks back, and each repeat moves the pulse to the next dot, wrapping to the first.
 * onMeasure sets the sizes, ProgressAnimation sets the progress value, and onDraw reads both
 * through drawDots. On each repeat two colour animators tint the growing and shrinking dots.
 * readAttributes runs before initPaints, because the paints and animators are built from the
 * colours and duration it sets.
 */
package com.melronor.dict.customview;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import app.free.dictionaryen_ma.R;

public class DotProgressBar extends View {
    /**
     * Number of dots drawn. It is also the divisor for the dot radius when the view is taller than
     * wide, and the value at which activeIndex wraps back to 0.
     */
    private int dotAmount;

    private float dotRadius;
    /**
     * Radius the active dot reaches at the end of each cycle, one third larger than dotRadius. The
     * previous dot starts each cycle at this size.
     */
    private float expandedRadius;

    /**
     * Extra radius of the active dot, from 0 to expandedRadius - dotRadius, written by
     * ProgressAnimation on every frame.
     */
    private float progress;
    /**
     * X of the first dot's centre, chosen in onMeasure so that the whole row is centred
     * horizontally.
     */
    private float startX;

    private Paint basePaint;
    private Paint startPaint;
    private Paint endPaint;

    private ValueAnimator forwardColorAnimator;
    private ValueAnimator backwardColorAnimator;
    private ProgressAnimation progressAnimation;

    private int animationTime;

    private int startColor;
    private int endColor;

    /**
     * True until the first repeat of the progress animation. While it is set, the last dot is not
     * treated as the previous one and the backward colour animator is not started.
     */
    private boolean firstRun = true;
    private int activeIndex;

    public DotProgressBar(Context context) {
        super(context);
        readAttributes(null);
        initPaints();
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initPaints();
    }

    public DotProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initPaints();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DotProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
        initPaints();
    }

    private void initPaints() {
        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        basePaint.setColor(startColor);
        basePaint.setStrokeJoin(Paint.Join.ROUND);
        basePaint.setStrokeCap(Paint.Cap.ROUND);
        basePaint.setStrokeWidth(20.0f);

        // Copies of basePaint, so the colour animators can retint the growing and shrinking dots
        // without changing the idle dots, which stay at startColor.
        startPaint = new Paint(basePaint);
        endPaint = new Paint(basePaint);

        // Moves startPaint from startColor to endColor over one cycle. ArgbEvaluator blends each
        // colour channel separately instead of interpolating the packed int.
        forwardColorAnimator = ValueAnimator.ofInt(startColor, endColor);
        forwardColorAnimator.setDuration(animationTime);
        forwardColorAnimator.setEvaluator(new ArgbEvaluator());
        forwardColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startPaint.setColor((Integer) animation.getAnimatedValue());
            }
        });

        // Mirror of the forward animator: endPaint goes from endColor back to startColor, so the
        // shrinking dot fades toward the idle colour.
        backwardColorAnimator = ValueAnimator.ofInt(endColor, startColor);
        backwardColorAnimator.setDuration(animationTime);
        backwardColorAnimator.setEvaluator(new ArgbEvaluator());
        backwardColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                endPaint.setColor((Integer) animation.getAnimatedValue());
            }
        });
    }

    /**
     * radius is the current progress value. Centres are 3 * dotRadius apart, so with dotRadius 10
     * and startX 40 five dots sit at x = 40, 70, 100, 130, 160, leaving one radius of gap between
     * idle dots.
     */
    private void drawDots(Canvas canvas, float radius) {
        float offsetX = 0;

        for (int i = 0; i < dotAmount; i++) {
            float currentCenterX;
            float currentCenterY;

            float currentRadius;
            Paint paint;

            // When activeIndex is 0, the previous dot is the last one, but only after the first
            // repeat. Before that there is no previous dot, and activeIndex - 1 is -1, which
            // matches no index.
            if (activeIndex == i) {
                currentCenterX = startX + offsetX;
                // Integer division: a height of 41 puts the centres at y = 20.
                currentCenterY = getMeasuredHeight() / 2;
                currentRadius = dotRadius + radius;
                paint = startPaint;
            } else if ((i == dotAmount - 1) && activeIndex == 0 && !firstRun ||
                    (activeIndex - 1) == i) {
                // the previously active dot shrinks back
                currentCenterX = startX + offsetX;
                currentCenterY = getMeasuredHeight() / 2;
                // With dotRadius 10 this dot goes from 13.33 down to 10 while the active one goes
                // from 10 up to 13.33, so both finish at the same moment.
                currentRadius = expandedRadius - radius;
                paint = endPaint;
            } else {
                currentCenterX = startX + offsetX;
                currentCenterY = getMeasuredHeight() / 2;
                currentRadius = dotRadius;
                paint = basePaint;
            }

            canvas.drawCircle(currentCenterX, currentCenterY, currentRadius, paint);
            offsetX += dotRadius * 3;
        }
    }

    /**
     * Sets dotAmount, animationTime, startColor and endColor. Every constructor calls it before
     * initPaints.
     */
    private void readAttributes(AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray styleAttributes = getContext().getTheme().obtainStyledAttributes(attributeSet,
                    R.styleable.DotProgressBar, 0, 0);

            try {
                // Without attributes, the same defaults as the else branch apply.
                dotAmount = styleAttributes.getInteger(R.styleable.DotProgressBar_amount, 5);
                animationTime = styleAttributes.getInteger(R.styleable.DotProgressBar_duration,
                        getResources().getInteger(android.R.integer.config_mediumAnimTime));
                startColor = styleAttributes.getInteger(R.styleable.DotProgressBar_startColor,
                        getResources().getColor(R.color.md_light_blue_A700));
                endColor = styleAttributes.getInteger(R.styleable.DotProgressBar_endColor,
                        getResources().getColor(R.color.md_light_blue_A400));
            } finally {
                // Recycled in finally, so the TypedArray is returned even if a read throws.
                styleAttributes.recycle();
            }
        } else {
            dotAmount = 5;
            animationTime = getResources().getInteger(android.R.integer.config_mediumAnimTime);
            startColor = getResources().getColor(R.color.md_light_blue_A700);
            endColor = getResources().getColor(R.color.md_light_blue_A400);
        }
    }

    /**
     * Rebuilds the paints and animators from the current fields. It then requests a new measure,
     * so dot sizes and startX follow a changed dot count, and starts a fresh progress animation.
     */
    private void reset() {
        initPaints();
        requestLayout();
        startProgressAnimation();
    }

    private void stopAnimation() {
        clearAnimation();
        postInvalidate();
    }

    /**
     * Each call creates a new ProgressAnimation. One cycle lasts animationTime ms at a constant
     * rate and repeats without end, and each repeat moves the pulse one dot on.
     */
    private void startProgressAnimation() {
        progressAnimation = new ProgressAnimation();
        progressAnimation.setDuration(animationTime);
        progressAnimation.setRepeatCount(Animation.INFINITE);
        progressAnimation.setInterpolator(new LinearInterpolator());
        progressAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //Nothing to do
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //Nothing to do
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Wraps to 0 after the last dot. With 5 dots the active order is 0, then 1, 2, 3,
                // 4, 0, 1 and so on.
                activeIndex++;
                if (activeIndex == dotAmount) {
                    activeIndex = 0;
                }

                forwardColorAnimator.start();
                // Skipped on the first repeat, so during that cycle the shrinking dot keeps
                // endPaint's current colour, the startColor copied from basePaint.
                if (!firstRun) backwardColorAnimator.start();

                firstRun = false;
            }
        });

        startAnimation(progressAnimation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        startProgressAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawDots(canvas, progress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());

        // Integer arithmetic. A 200 x 40 view gives 40 / 4 = 10, a height of 42 also gives 10
        // rather than 10.5, and a 100 x 200 view with 5 dots gives (100 / 5) / 4 = 5.
        dotRadius = (getMeasuredHeight() > getMeasuredWidth() ? getMeasuredWidth() / dotAmount : getMeasuredHeight())
                / 4;
        expandedRadius = dotRadius + (dotRadius / 3.0f);

        // All dot diameters plus one radius of gap between neighbours. For 5 dots of radius 10
        // that is 100 + 40 = 140, so a 200-wide view gets startX = 30 + 10 = 40.
        float totalWidth = (dotAmount * (2 * dotRadius)) + (dotRadius * (dotAmount - 1));
        startX = ((getMeasuredWidth() - totalWidth) / 2.0f) + dotRadius;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Hiding the view stops the pulse; making it visible starts a fresh one.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            stopAnimation();
        } else {
            startProgressAnimation();
        }
    }

    public void setAnimationTime(int animationTime) {
        stopAnimation();
        this.animationTime = animationTime;
        reset();
    }

    public void setDotAmount(int amount) {
        stopAnimation();
        this.dotAmount = amount;
        // Reset to 0 so the index stays below the new count.
        activeIndex = 0;
        reset();
    }

    public void setEndColor(int endColor) {
        stopAnimation();
        this.endColor = endColor;
        reset();
    }

    public void setStartColor(int startColor) {
        stopAnimation();
        this.startColor = startColor;
        reset();
    }

    /**
     * Applies no transform of its own; it only turns the animation clock into the progress value
     * and asks for a redraw on each frame.
     */
    private class ProgressAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            // Linear from 0 to expandedRadius - dotRadius over one cycle. For example, with
            // dotRadius 10 it goes from 0 to 3.33 and is 1.67 at half time.
            progress = (expandedRadius - dotRadius) * interpolatedTime;
            invalidate();
        }
    }
}
