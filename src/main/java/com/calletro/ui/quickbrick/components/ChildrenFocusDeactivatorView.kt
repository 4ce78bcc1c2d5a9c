package com.calletro.ui.quickbrick.components

import android.content.Context
import android.view.View
import android.widget.LinearLayout

/**
 * Custom View for hiding android focus from QuickBrick children
 */
class ChildrenFocusDeactivatorView(context: Context?) : LinearLayout(context) {
    /**
     * Each child is disabled as it is added, so children attached later are covered too.
     */
    override fun onViewAdded(child: View?) {
        //hide focus from child view
        child?.isEnabled = false
        super.onViewAdded(child)
    }
}
