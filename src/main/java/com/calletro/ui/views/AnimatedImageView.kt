/*
 * Image view that starts its drawable's frame animation as soon as construction finishes, so an
 * AnimationDrawable given in layout attributes plays without any caller invoking start.
 */
package com.calletro.ui.views

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

/**
 * Shows animation-drawable as ImageView.
 *
 * Extension with built-in auto start animation
 */
class AnimatedImageView : AppCompatImageView {
    constructor(context: Context) : super(context) {
        startDrawableAnimation()
    }

    /**
     * Does nothing when the drawable is null or of another type; a drawable assigned after
     * construction is not started here.
     */
    private fun startDrawableAnimation() {
        if (drawable is AnimationDrawable) (drawable as AnimationDrawable).start()
    }

    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    ) {
        startDrawableAnimation()
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        startDrawableAnimation()
    }
}
