package com.gauravbhola.ripplepulsebackground;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ripple-pulse library's layout, which no reachable registry serves: a FrameLayout
 * that holds its child (the download button) and, while started, draws a ring that grows and fades
 * around it, over and over.
 */
public class RipplePulseLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float pulse;

    public RipplePulseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0, 150, 136));
        setWillNotDraw(false);
    }

    public void startRippleAnimation() {
        stopRippleAnimation();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pulse = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        pulse = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator != null) {
            paint.setAlpha((int) (255 * (1 - pulse)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f * pulse, paint);
        }
    }
}
