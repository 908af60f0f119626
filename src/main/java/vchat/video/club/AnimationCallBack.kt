/*
 * Start and end notifications sent from a slide animation item to its host.
 */
package vchat.video.club

interface AnimationCallBack {

    fun onAnimationStart()

    fun onAnimationEnd()
}
