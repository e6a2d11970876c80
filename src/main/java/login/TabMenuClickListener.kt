/*
 * When a tab item is tapped, logs a navigation tap naming the new and previous tab screens, then
 * records the tapped item as selected on the owner.
 */
package login

import android.view.MenuItem
import no.amedia.newsapp.api.logging.ActionType
import no.amedia.newsapp.api.logging.EventType
import no.amedia.newsapp.api.logging.LogExtras

/** Logs a tap on a tab bar item and remembers that item as the selected one. */
class TabMenuClickListener(
    val owner: TabNavigator,
    val item: MenuItem,
) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        val newTabString = TabNavigator.screenFor(item.itemId)
        // This is read before the selection is overwritten, so it names the tab selected before
        // this tap.
        val oldTabString = TabNavigator.screenFor(owner.selectedItemId)
        owner.logger.log(
            LogExtras.createUserExtras(
                newTabString,
                EventType.Tap,
                "TABBAR-BUTTON-$newTabString",
                ActionType.Navigate,
                previousScreen = oldTabString,
            ),
        )
        owner.selectedItemId = item.itemId
        // Returning false does not consume the click, so the menu's normal handling still runs.
        return false
    }
}
