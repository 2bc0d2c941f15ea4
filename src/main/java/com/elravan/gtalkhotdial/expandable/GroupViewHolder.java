/*
 * Shows a group's title and an arrow that sits at 0 degrees when closed and at 90 degrees when
 * open, and animates between the two positions on each toggle.
 */
package com.elravan.gtalkhotdial.expandable;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravan.gtalkhotdial.R;

public class GroupViewHolder extends ExpandableViewHolder {

  private final ImageView arrowView;
  private TextView titleView;

  public GroupViewHolder(View itemView) {
    super(itemView);
    titleView = (TextView) itemView.findViewById(R.id.recipe_textview);
    arrowView = (ImageView) itemView.findViewById(R.id.arrow_expand_imageview);
  }

  public void bindTitle(GroupItem title) {
    titleView.setText(title.getTitle());
  }

  @Override
  @SuppressLint("NewApi")
  public void setExpanded(boolean expanded) {
    super.setExpanded(expanded);
    // setRotation exists only from API 11, so on older devices the arrow keeps no lasting rotation
    // and only the animation moves it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      if (expanded) {
        arrowView.setRotation(90.0f);
      } else {
        arrowView.setRotation(0.0f);
      }
    }
  }

  @Override
  public void onExpandAnimate(boolean collapse) {
    super.onExpandAnimate(collapse);
    RotateAnimation rotateAnimation;
    if (collapse) {
      rotateAnimation = new RotateAnimation(90.0f, 0.0f,
          RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    } else {
      rotateAnimation = new RotateAnimation(-90.0f, 0.0f,
          RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    }

    rotateAnimation.setDuration(200);
    rotateAnimation.setFillAfter(true);
    arrowView.startAnimation(rotateAnimation);
  }
}
