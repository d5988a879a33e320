/*
 * Reverses a two-animator animation. On API 26 and above the whole set is reversed, while older
 * versions reverse each animator on its own.
 */
package com.ralrevel.toc.module.video

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Build

class ReverseAnimatorAction(private val animatorSet: AnimatorSet, private val animator: ObjectAnimator, private val secondAnimator: ObjectAnimator) : () -> Unit {
    override fun invoke() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            animatorSet.reverse()
        } else {
            animator.reverse()
            secondAnimator.reverse()
        }
    }
}
