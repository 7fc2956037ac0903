/*
 * Animation listener that shows its view once an animation ends; it sets the view VISIBLE, clears
 * the animation and re-lays it out at its current bounds, ignoring start and repeat events.
 */
package ui.view;

import android.view.View;
import android.view.animation.Animation;

public final class ShowViewOnAnimationEnd implements Animation.AnimationListener {
  public final View view;

  @Override
  public final void onAnimationEnd(final Animation animation) {
    view.setVisibility(View.VISIBLE);
    view.clearAnimation();
    view.layout(
        view.getLeft(),
        view.getTop(),
        view.getRight(),
        view.getBottom());
  }

  public ShowViewOnAnimationEnd(final View view) {
    this.view = view;
  }

  @Override
  public final void onAnimationRepeat(final Animation animation) {}

  @Override
  public final void onAnimationStart(final Animation animation) {}
}
