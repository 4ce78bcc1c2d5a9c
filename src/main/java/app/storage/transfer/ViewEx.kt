package app.storage.transfer

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.annotation.LayoutRes
import androidx.annotation.MenuRes
import kotlin.reflect.KFunction

/**
 * Inflates a layout into viewgroup
 *
 * @receiver Source layout inflater
 * @param layout Layout ressource id
 * @param parent Parrent layout to which add child view
 * @param mutate Mutation block for the inflated layout
 */
@Suppress("SpellCheckingInspection")
fun <T : View> LayoutInflater.inflate(
    @LayoutRes
    layout: Int,
    parent: ViewGroup,
    mutate: ((T) -> Unit)? = null
): T {
    // Unchecked cast: a wrong T fails with ClassCastException here. Passing false lets mutate run
    // before the view is attached.
    val view = inflate(layout, parent, false) as T
    mutate?.invoke(view)
    // Added only after mutation, so parent sees the view in its final state.
    parent.addView(view)
    return view
}

/**
 * Shows pop up menu for v view
 *
 * @receiver Target view
 * @param menu Menu layout
 * @param handler Callback to invoke for menu item selected
 */
fun View.showPopupMenu(@MenuRes menu: Int, handler: KFunction<Boolean>) {
    val popup = PopupMenu(context, this)
    popup.menuInflater.inflate(menu, popup.menu)
    // the handler is a one-argument function reference taking the clicked item
    popup.setOnMenuItemClickListener { (handler as (MenuItem) -> Boolean).invoke(it) }
    popup.show()
}
