/*
 * Provides a page transform for a ViewPager: as a page moves off centre it shrinks about its own
 * centre, to no less than 0.85, and is pushed slightly back toward the centre horizontally.
 */
package com.dravitra.larkapp.widget;

import android.view.View;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;

// ViewPager滑动动画
public class ZoomOutSlideTransformer extends ABaseTransformer {

  private static final float MIN_SCALE = 0.85f;
  private static final float MIN_ALPHA = 0.5f;

  @Override
  protected boolean hideOffscreenPages() {
    return false;
  }

  @Override
  protected void onTransform(View view, float position) {
    if (position >= -1 || position <= 1) {
      final float height = view.getHeight();
      final float width = view.getWidth();
      // At position 0.5 the scale hits the 0.85 floor. For a 1000 by 1500 page horzMargin is 75
      // and vertMargin 112.5, so translationX is -75 + 56.25 = -18.75.
      float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
      // 缩放的百分比差
      float scaleRate = (1 - scaleFactor);
      final float vertMargin = height * scaleRate / 2;
      final float horzMargin = width * scaleRate / 2;
      // 以 view 的中心点为缩放中心
      view.setPivotY(0.5f * height);
      view.setPivotX(0.5f * width);
      if (position < 0) {
        view.setTranslationX(horzMargin - vertMargin / 2);
      } else {
        view.setTranslationX(-horzMargin + vertMargin / 2);
      }
      view.setScaleX(scaleFactor);
      view.setScaleY(scaleFactor);
    }

  }

}
