/*
 * Keeps a ModalAdView in step with its bottom sheet: expanding swaps the icon to the collapse
 * drawable and pauses the modal through its listener, collapsing shows the expand drawable and
 * resumes it, and any other state or slide is ignored.
 */
package io.voodoo.ads.sdk.ui.views

import android.support.design.widget.BottomSheetBehavior
import android.view.View
import io.voodoo.ads.sdk.R

class SheetStateCallback internal constructor(private val modalAdView: ModalAdView, private val index: Int) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {

    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // When no listener is set, the whole block is skipped, so the icon is not updated either.
        modalAdView.stateChangeListener?.run {
            when (newState) {
                BottomSheetBehavior.STATE_EXPANDED -> {
                    ModalAdView.getIconView(modalAdView).setImageResource(R.drawable.va__ic_collapse)
                    this.onModalPause()
                }
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    ModalAdView.getIconView(modalAdView).setImageResource(R.drawable.va__ic_expand)
                    this.onModalResume()
                }
            }
        }
    }
}
