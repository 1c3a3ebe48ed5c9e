/*
 * Hosts a bottom sheet inflated from its layout, whose content area holds at most one store
 * creative view. The sheet's BottomSheetBehavior gets a SheetStateCallback, and the icon toggles
 * the sheet between expanded and collapsed. show() always resets first, so an earlier store view
 * is released before the new one is added and loaded. The new view is made by the controller in
 * its modal form.
 */
package io.voodoo.ads.sdk.ui.views

import android.content.Context
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import io.voodoo.ads.sdk.R
import io.voodoo.ads.sdk.service.asset.CreativeController
import io.voodoo.ads.sdk.service.interfaces.CreativeEventsListener
import io.voodoo.ads.sdk.ui.views.ads.BaseAdView

/**
 * A bottom sheet over the ad that shows its store creative. Expanding the sheet pauses the ad and
 * collapsing it resumes the ad, through the [ModalStateListener]; its icon expands or collapses it.
 */
class ModalAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr) {

    /**
     * Implemented by whatever must pause and resume the ad along with the sheet.
     */
    interface ModalStateListener {
        fun onModalResume()
        fun onModalPause()
    }

    /** Told of the sheet's expansion and collapse by [SheetStateCallback]. */
    var stateChangeListener: ModalStateListener? = null
        private set

    private val contentView: FrameLayout
    private val behavior: BottomSheetBehavior<View>
    private var storeView: BaseAdView? = null

    init {
        // attachToRoot is true, so the inflated views sit directly under this layout and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.va__view_modal_ad, this, true)
        val sheet = findViewById<View>(R.id.va__modalSheetView)
        contentView = findViewById(R.id.va__modalContentView)
        // BottomSheetBehavior.from throws when the view's layout params carry no
        // BottomSheetBehavior, so the layout must declare one on the sheet.
        behavior = BottomSheetBehavior.from(sheet)
        // The callback is given this view and the sheet's child index.
        behavior.setBottomSheetCallback(SheetStateCallback(this, indexOfChild(sheet)))
        getIconView(this).setOnClickListener {
            // Every state other than expanded, including hidden or dragging, leads to expanded.
            behavior.state = if (behavior.state == BottomSheetBehavior.STATE_EXPANDED)
                BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * The property's setter is private, so code outside sets the listener only through this
     * method.
     */
    fun setStateChangeListener(listener: ModalStateListener) {
        stateChangeListener = listener
    }

    /**
     * Shows the modal form of the store creative of [controller] in the sheet, and loads it.
     */
    fun show(controller: CreativeController, listener: CreativeEventsListener) {
        reset()
        // The true argument asks the controller for the modal form of the view.
        storeView = controller.createView(context, listener, true).also {
            contentView.addView(it)
            it.load()
        }
    }

    /**
     * Removes the store creative, if any, from the sheet.
     */
    fun reset() {
        // The old view is released before removal, and the field is nulled, so a repeat call only
        // clears an empty content area.
        storeView?.release()
        storeView = null
        contentView.removeAllViews()
    }

    companion object {
        /** The expand or collapse icon of the sheet. */
        fun getIconView(view: ModalAdView): ImageView = view.findViewById(R.id.va__modalIconView)
    }
}
