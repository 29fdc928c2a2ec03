/*
 * Applies each animation frame to one of five kinds of target, picked by the integer kind fixed at
 * construction. Each branch casts target to the type its kind expects, so a mismatched kind and
 * target fails with a ClassCastException on the first frame.
 */
package animation

import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.core.graphics.ColorUtils
import app.login.SecureLoginHolder
import com.google.android.material.card.MaterialCardView
import fade.FadeState
import com.google.android.material.animation.AnimationUtils
import widget.ViewHost

class MultiUpdateListener(val kind: Int, val target: Any) : ValueAnimator.AnimatorUpdateListener {

    constructor(holder: SecureLoginHolder, view: View) : this(2, holder)

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> { val holder = target as AlphaHolder; val alpha = animation.animatedValue as Float; holder.view.alpha = alpha }
            1 -> {
                val fade = target as FadeState; val alpha = animation.animatedValue as Float
                // The overlay takes an integer alpha from 0 to 255 while the stored alpha keeps
                // the float, so 0.5 becomes 127 after truncation.
                fade.overlay.alpha = (255f * alpha).toInt(); fade.alpha = alpha
            }
            2 -> (((target as SecureLoginHolder).value as ViewHost).view.parent as View).invalidate()
            3 -> {
                (target as MaterialCardView).setStrokeColor(ColorStateList.valueOf(animation.animatedValue as Int))
            }
            else -> {
                (target as DrawerLayout).setScrimColor(
                    ColorUtils.setAlphaComponent(-1728053248, AnimationUtils.lerp(153, 0, animation.animatedFraction))
                )
            }
        }
    }
}
