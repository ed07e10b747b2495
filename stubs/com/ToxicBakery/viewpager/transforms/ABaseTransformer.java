// Stand-in for ViewPagerTransforms, AndroidX flavour (com.ToxicBakery.viewpager.transforms): a page transformer
// that resets each page, lets the subclass transform it, and hides pages that are fully off screen.
package com.ToxicBakery.viewpager.transforms;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View page, float position);

    @Override
    public void transformPage(View page, float position) {
        onPreTransform(page, position);
        onTransform(page, position);
    }

    // Whether pages at or beyond one page away are made fully transparent.
    protected boolean hideOffscreenPages() {
        return true;
    }

    protected void onPreTransform(View page, float position) {
        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(0);
        page.setPivotY(0);
        page.setTranslationX(0);
        page.setTranslationY(0);
        page.setAlpha(hideOffscreenPages() && (position <= -1f || position >= 1f) ? 0f : 1f);
    }
}
