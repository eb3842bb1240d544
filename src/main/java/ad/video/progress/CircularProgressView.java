/*
 * Draws a countdown ring: a dark gray full-circle track with a white arc over it whose sweep grows
 * from 0 to 360 degrees. ProgressAnimation, attached in the constructor, sets sweepAngle from the
 * interpolated time and invalidates, and onDraw paints both arcs inside the bounds computed in
 * onSizeChanged.
 */
package ad.video.progress;

import ad.util.ScreenUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CircularProgressView extends View {
    public Paint progressPaint;
    public Paint trackPaint;

    public RectF arcBounds;

    public float sweepAngle;
    /**
     * -1 means no duration has been set; animate refuses to run while it holds.
     */
    public long animationDuration = -1L;

    public CircularProgressView(Context context) {

        super(context);
        setAnimation(new ProgressAnimation());
        setBackgroundColor(Color.TRANSPARENT);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.DKGRAY);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    public void setAnimationDuration(long duration) {
        this.animationDuration = duration;
        getAnimation().setDuration(this.animationDuration);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 30 dp each way and lets resolveSize clamp that to the parent's limits.
        int expectedWidthPX = ScreenUtils.dpToPx(getContext(), 30);
        int expectedHeightPX = ScreenUtils.dpToPx(getContext(), 30);

        setMeasuredDimension(resolveSize(expectedWidthPX, widthMeasureSpec), resolveSize(expectedHeightPX, heightMeasureSpec));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stroke is 15% of the shorter side, and the arc rect is inset by half a stroke so the
        // stroke stays inside the view: at 90x90 px the stroke is 13.5 and the bounds run from
        // 6.75 to 83.25.
        float strokeWidth = Math.min(w, h) * 0.15F;

        progressPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStrokeWidth(strokeWidth);

        float halfStroke = strokeWidth / 2.0F;
        float offset = 0.0F + halfStroke;
        arcBounds = new RectF(offset, offset, w - halfStroke, h - halfStroke);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 270 degrees is twelve o'clock and positive sweeps go clockwise, so progress starts at
        // the top.
        canvas.drawArc(this.arcBounds, 270.0F, 360.0F, false, this.trackPaint);
        canvas.drawArc(this.arcBounds, 270.0F, this.sweepAngle, false, this.progressPaint);
    }

    @Override
    public ViewPropertyAnimator animate() {
        if(animationDuration != -1L){
            return super.animate();
        } else {
            throw new IllegalStateException("cannot animate without duration set. please call CircularProgressView.setAnimtionDuration() before animate()");
        }
    }

    public class ProgressAnimation extends Animation {
        public final CircularProgressView progressView;

        public ProgressAnimation() {
            this.progressView = CircularProgressView.this;
        }

        public void applyTransformation(float interpolatedTime, Transformation transformation) {
            // An interpolatedTime of 0.25 gives a 90 degree arc, one quarter of the ring.
            this.progressView.sweepAngle = 360.0F * interpolatedTime;
            this.progressView.invalidate();
        }
    }
}
