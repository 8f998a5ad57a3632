/*
 * Builds ObjectAnimator animations on a View's translationY, alpha, scaleX, scaleY and rotation.
 * The two translation methods and objRotation start their animator at once and return nothing.
 * objAlpha, objScaleX and objScaleY only configure and return theirs, so the caller must start
 * them or combine them. The two var fields are mutable Ints shared through the singleton object.
 */
package com.sysavan.stugroup.util

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

object AnimationUtils {
    /**
     * 开始按钮出现
     */
    var startButtonDu = 500
    /**
     * Slides the view by its own height. Type 0 goes from rest down to h, 1 from h back to rest, 2
     * up to -h, and 3 from -h back to rest. The height is read now, so a view not yet laid out has
     * height 0 and does not move; height 120 with type 2 animates 0 to -120.
     */
    fun objTranslateYAni(view: View, du: Long, type: Int) {
        val h = view.height // 获取高度
        val animator: ObjectAnimator?
        animator = when (type) {
            0 -> ObjectAnimator.ofFloat(view, "translationY", 0f, h.toFloat())
            1 -> ObjectAnimator.ofFloat(view, "translationY", h.toFloat(), 0f)
            2 -> ObjectAnimator.ofFloat(view, "translationY", 0f, -h.toFloat())
            3 -> ObjectAnimator.ofFloat(view, "translationY", -h.toFloat(), 0f)
            else -> null
        }
        // type must be 0 to 3, because any other value leaves animator null and the !! throws
        // NullPointerException before anything runs.
        animator!!.setDuration(du)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
    }

    /**
     * Same four directions as above, but with a caller-supplied distance h, so it works before
     * layout.
     */
    fun objTranslateYAni(view: View, du: Long, h: Int, type: Int) {
        val animator: ObjectAnimator?
        animator = when (type) {
            0 -> ObjectAnimator.ofFloat(view, "translationY", 0f, h.toFloat())
            1 -> ObjectAnimator.ofFloat(view, "translationY", h.toFloat(), 0f)
            2 -> ObjectAnimator.ofFloat(view, "translationY", 0f, -h.toFloat())
            3 -> ObjectAnimator.ofFloat(view, "translationY", -h.toFloat(), 0f)
            else -> null
        }
        animator!!.setDuration(du)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // onAnimationEnd also fires after a cancel, so a cancelled type 0 slide still
                // leaves the view VISIBLE.
                if (type == 0) {
                    view.visibility = View.VISIBLE
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
    }

    /**
     * 透明度
     * @param type 动画结束执行的类型
     */
    fun objAlpha(
        view: View?,
        repectCount: Int,
        du: Long,
        startA: Float,
        endA: Float,
        type: Int,
    ): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(view, "alpha", startA, endA)
        // repeatCount counts extra runs after the first: 0 plays once and 2 plays three times of
        // du each.
        animator.repeatCount = repectCount
        animator.duration = du
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        return animator
    }

    fun objScaleX(
        view: View?,
        repectCount: Int,
        du: Long,
        startA: Float,
        endA: Float,
    ): ObjectAnimator {
        // Returned unstarted; pair it with objScaleY in an AnimatorSet to scale both axes
        // together.
        val animator = ObjectAnimator.ofFloat(view, "ScaleX", startA, endA)
        animator.duration = du
        return animator
    }

    fun objScaleY(
        view: View?,
        repectCount: Int,
        du: Long,
        startA: Float,
        endA: Float,
    ): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(view, "ScaleY", startA, endA)
        animator.duration = du
        return animator
    }

    /**
     * 旋转
     */
    fun objRotation(view: View?, du: Long, startAngle: Float, endAngle: Float) {
        // Angles are in degrees, so 0 to 360 spins the view one full clockwise turn around its
        // pivot.
        val animator = ObjectAnimator.ofFloat(view, "rotation", startAngle, endAngle)
        animator.duration = du
        animator.start()
    }

    var toolbarDu = 300
}
