/*
 * A FloatingActionButton that gives the material sheet library its show and hide animations. show
 * first starts a translation through a ViewPropertyAnimator. If the button was not visible, it
 * also scales it from 0 to 1 around its translated pivot. hide scales it from 1 to 0 around the
 * same kind of pivot. Both use the same 200 ms duration and the msf_interpolator resource.
 */
package centric.noteefied.com.centric.customview;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

import centric.noteefied.com.centric.R;

import com.gordonwong.materialsheetfab.AnimatedFab;

public class Fab extends FloatingActionButton implements AnimatedFab {
    private static final int FAB_ANIM_DURATION = 200;
    public Fab(Context context) {
        super(context);
    }

    public Fab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Fab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override public void show() {

        // Showing with no offset moves the button back to its untranslated position.
        show(0, 0);

    }

    @Override public void show(float translationX, float translationY) {

        setTranslation(translationX, translationY);

        // The scale-in runs only on a hidden button, so calling show on a visible one only moves
        // it.
        if (getVisibility() != View.VISIBLE) {

            Animation scaleAnim;

            // Pivot point defaults to the center of the view.
            float xPivotPoint = getPivotX() + translationX;
            float yPivotPoint = getPivotY() + translationY;

            // A zero pivot coordinate, as on a view that has not been measured yet, falls back to
            // the view's own center. For example, pivot 28,28 with translation 10,0 scales around
            // 38,28.
            if (xPivotPoint != 0 && yPivotPoint != 0) {
                scaleAnim = new ScaleAnimation(0f, 1f, 0f, 1f, xPivotPoint, yPivotPoint);
            } else {
                scaleAnim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f,
                        Animation.RELATIVE_TO_SELF, .5f);
            }

            scaleAnim.setDuration(FAB_ANIM_DURATION);
            scaleAnim.setInterpolator(getInterpolator());

            startAnimation(scaleAnim);

        }

        // Visibility is set after the animation starts. The scale animation begins on the next
        // frame, so the button appears already at scale 0.
        setVisibility(View.VISIBLE);

    }

    @Override public void hide() {

        if (getVisibility() == View.VISIBLE) {

            float xPivotPoint = getPivotX() + getTranslationX();
            float yPivotPoint = getPivotY() + getTranslationY();

            Animation scaleAnim = new ScaleAnimation(1f, 0f, 1f, 0f, xPivotPoint, yPivotPoint);

            scaleAnim.setDuration(FAB_ANIM_DURATION);
            scaleAnim.setInterpolator(getInterpolator());

            startAnimation(scaleAnim);

        }

        // Visibility changes right after startAnimation. ViewGroup keeps drawing a child while its
        // view animation runs, so the scale-out stays visible.
        setVisibility(View.INVISIBLE);

    }

    private void setTranslation(float translationX, float translationY) {

        // A ViewPropertyAnimator starts on its own at the next frame. The move therefore runs
        // alongside the scale animation started in show.
        animate().setInterpolator(getInterpolator())
                .setDuration(FAB_ANIM_DURATION)
                .translationX(translationX)
                .translationY(translationY);

    }

    private Interpolator getInterpolator() {
        // The interpolator is loaded again from resources on each call.
        return AnimationUtils.loadInterpolator(getContext(), R.interpolator.msf_interpolator);
    }


}
