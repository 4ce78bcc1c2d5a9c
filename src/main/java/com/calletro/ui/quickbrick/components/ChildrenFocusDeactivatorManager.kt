/*
 * Registers ChildrenFocusDeactivatorView as a React Native view component, creating one per use
 * and letting JS set its size through a "flex" prop.
 */
package com.calletro.ui.quickbrick.components

import android.view.ViewGroup
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp

class ChildrenFocusDeactivatorManager(val context: ReactApplicationContext) :
    ViewGroupManager<ChildrenFocusDeactivatorView>() {
    /**
     * JS refers to this component by this exact string.
     */
    override fun getName() = "ChildrenFocusDeactivatorView"

    override fun createViewInstance(reactContext: ThemedReactContext): ChildrenFocusDeactivatorView {
        return ChildrenFocusDeactivatorView(reactContext)
    }

    @ReactProp(name = "flex")
    fun setFlex(view: ChildrenFocusDeactivatorView, flex: Int){
        // Only flex 1 fills the parent; any other value, such as 0 or 2, wraps content instead.
        when (flex) {
            1 -> view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            else -> view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // Requests a new layout pass so the size change applies.
        view.requestLayout()
    }
}
