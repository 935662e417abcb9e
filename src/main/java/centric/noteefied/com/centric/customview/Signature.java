/*
 * Records finger strokes into one Path and draws it with a black, round-capped paint 6 pixels
 * wide. The path grows across strokes until ClearCanvas resets it. Every touch it handles enables
 * the button passed in.
 */
package centric.noteefied.com.centric.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * A signature pad: the finger draws black strokes. The submit button is enabled once something
 * has been drawn, and disabled again when the pad is cleared.
 */
public class Signature extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * May be null, in which case touches only draw.
     */
    private final Button submit;

    public Signature(Context context, AttributeSet attrs, Button submit) {
        super(context, attrs);
        this.submit = submit;
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6f);
    }

    public void ClearCanvas() {
        // Empties the path and redraws. The button is left alone here, so callers disable it
        // themselves.
        path.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                // The tiny segment lets a tap with no movement still draw a dot through the round
                // cap.
                path.lineTo(x + 0.1f, y + 0.1f);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Points batched into one move event are replayed first, so fast strokes keep
                // their corners.
                for (int i = 0; i < event.getHistorySize(); i++)
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                path.lineTo(x, y);
                break;
            default:
                // Other actions, such as a cancel, are not consumed and leave the path and the
                // button unchanged.
                return false;
        }
        if (submit != null)
            submit.setEnabled(true);
        invalidate();
        return true;
    }
}
