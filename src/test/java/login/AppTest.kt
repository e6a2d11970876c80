/*
 * Drives MainActivity under Robolectric, optionally through a deep link, and checks the tabs,
 * their logging and the sign-in. launch pumps the main looper until a condition on the LoginHost
 * holds; host, url and tabBar reach into what onCreate built. SignInServer keeps used codes and
 * issued tokens across launches, so later launches in one test see earlier ones.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package login

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.ActionMenuView
import androidx.compose.runtime.collection.IdentityArraySet
import iterators.IndexedIterator
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.descriptors.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import storage.dataStore

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Up to 200 rounds of idling and then checking done, 9 ms apart (about 1.8 s); the host is
     * returned even if done never held, and the default stops after one round.
     */
    fun launch(uri: String? = null, done: LoginHost.() -> Boolean = { true }) =
        Robolectric.buildActivity(MainActivity::class.java, Intent(null, uri?.let(Uri::parse))).setup().get().login.apply {
            for (i in 1..200) if (ShadowLooper.idleMainLooper().let { done() }) break else Thread.sleep(9)
        }

    fun LoginHost.host() = navigator.selectedNavHostFragment.value!!

    fun LoginHost.url() = shadowOf(host().childFragmentManager.primaryNavigationFragment.view as WebView).lastLoadedUrl

    fun LoginHost.tabBar() = host().activity.findViewById<ActionMenuView>(android.R.id.tabs)!!

    @Test
    fun readsEachKindInOrder() {
        val set = IdentityArraySet<Int>().apply { add(0); add(1) }
        val menu = launch().tabBar().menu
        val descriptor = buildClassSerialDescriptor("x") { element<Int>("a"); element<String>("b") }
        // The list index is the kind: 0 k_2, 1 IdentityArraySet, 2 menu, 3 d_2, 4 array; the
        // descriptor uses its own constructor.
        val iterators = listOf(o.k_2(listOf(0, 1)), set, menu, cc.d_2(listOf(0, 1)), arrayOf(0, 1)).mapIndexed { kind, it -> IndexedIterator<Any>(kind, it) }
        val expected = listOf(0, 1) + set + (0..2).map(menu::getItem) + listOf(0, 1, 0, 1) + descriptor.elementDescriptors
        assertEquals(expected, (iterators + IndexedIterator(descriptor)).flatMap { it.asSequence().toList() })
        // Only kinds 3 and 4 are checked here: once spent, next keeps throwing.
        for (items in iterators.drop(3)) repeat(2) { assertThrows(NoSuchElementException::class.java) { items.next() } }
    }

    @Test
    fun removesMenuItemsOnly() {
        val menu = launch().tabBar().menu
        // Of the three items only id 1 survives.
        IndexedIterator<Any>(2, menu).run { for (item in this) if (item != menu.findItem(1)) remove() }
        assertEquals(1 to 1, menu.size() to menu.getItem(0).itemId)
        assertThrows(UnsupportedOperationException::class.java) { IndexedIterator<Int>(arrayOf(0)).remove() }
    }

    @Test
    fun tabTapsAreLoggedAndRemembered() = with(launch()) {
        // previous is the screen selected before the tap, starting from the default tab 0.
        for ((tab, previous) in listOf(1 to "front", 2 to "latest")) {
            tabBar().getChildAt(tab).performClick()
            val screen = TabNavigator.screenFor(tab)
            val log = ShadowLog.getLogsForTag("Logger").last().msg
            assertEquals("LogExtras(screen=$screen, eventType=Tap, element=TABBAR-BUTTON-$screen, actionType=Navigate, previousScreen=$previous)", log)
            assertEquals(tab, navigator.selectedItemId)
        }
    }

    @Test
    fun storedTokenIsVerifiedAndSignInFinished() = with(launch("app.login://signin?code=1") { url() != null }) {
        val tokens = loginRepository
        val token = tokens.accessToken()
        val uuid = runBlocking { uuidStore.context.dataStore.data.first()[uuidStore.key] }
        assertEquals("http://localhost/login?access_token=$token&requestedUrl=http%3A%2F%2Flocalhost%2F&context=app_login_android", url())
        assertEquals(setOf(uuid), tokenRegistrar.tokens.keys)
        // A launch without a code gets a new registrar, which ends up with the same uuid, while
        // the stored token stays unchanged.
        assertEquals(setOf(uuid), launch { tokenRegistrar.tokens.isNotEmpty() }.tokenRegistrar.tokens.keys)
        assertEquals(token, tokens.accessToken())
        tokens.authService.clearAccessToken()
        val again = launch("app.login://signin?code=1")
        // Code 1 is already used, so no token, page URL or registration follows.
        assertNull(tokens.accessToken() ?: again.url() ?: again.tokenRegistrar.tokens.keys.firstOrNull())
        tokens.authService.tokenPrefs().edit().putString("oauth_access_token", "unknown").apply()
        // An unknown token does not survive a plain launch.
        assertNull(launch().loginRepository.accessToken())
    }
}
