/*
 * Starts the app on a tab bar and web page, then runs the launch's sign-in step. onCreate puts
 * three tabs in the action bar, nests a WebPageFragment inside a TabHostFragment, stores that host
 * in the navigator, and then either verifies the stored token or exchanges the link's code.
 * AuthService and LoginRepository share the tokenPrefs file, where the token sits under
 * oauth_access_token.
 */
package login

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ActionMenuView
import android.widget.FrameLayout
import androidx.lifecycle.MutableLiveData
import androidx.security.crypto.MasterKeys
import auth.SignInServer
import iterators.IndexedIterator
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import no.amedia.newsapp.api.logging.Logger
import no.amedia.newsapp.webpage.WebPageFragment
import push.TokenRegistrar
import storage.UuidStore

/** The app's start. */
class MainActivity : Activity() {
    val login = LoginHost(
        LoginRepository(AuthService(this)), UuidStore(this), TokenRegistrar(), LoginUrls("http://localhost/login", "http://localhost/"), TabNavigator(Logger()),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tabBar = ActionMenuView(this).apply { id = android.R.id.tabs }
        // Each item's id is also its order and its title index: 0 is front, 1 is latest and 2 is
        // account.
        for (id in 0..2) tabBar.menu.add(0, id, id, TabNavigator.screenFor(id)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        IndexedIterator<MenuItem>(2, tabBar.menu).forEach { it.setOnMenuItemClickListener(TabMenuClickListener(login.navigator, it)) }
        actionBar!!.run { customView = tabBar; setDisplayShowCustomEnabled(true) }
        val tabHost = TabHostFragment()
        val page = WebPageFragment()
        // commitNow attaches the host at once and creates its tabcontent frame, which the next
        // transaction needs as its container.
        fragmentManager.beginTransaction().add(android.R.id.content, tabHost).commitNow()
        tabHost.childFragmentManager.beginTransaction().add(android.R.id.tabcontent, page).setPrimaryNavigationFragment(page).commitNow()
        // Set only after both commits, so the stored host already holds the page; the tests reach
        // the page through this value.
        login.navigator.selectedNavHostFragment.value = tabHost
        val code = intent.data?.getQueryParameter("code")
        MainScope().launch {
            // A launch link without a code means a plain start; all_token_ids defaults to an empty
            // string.
            if (code == null) login.verifyTokenCoroutine()
            else login.saveTokenAndRedirect(code, "app.login://signin", intent.data!!.getQueryParameter("all_token_ids") ?: "")
        }
    }
}

/** A tab's host. */
class TabHostFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) = FrameLayout(activity).apply { id = android.R.id.tabcontent }
}

/** The login steps' parts. */
class LoginHost(
    val loginRepository: LoginRepository, val uuidStore: UuidStore, val tokenRegistrar: TokenRegistrar, val loginUrls: LoginUrls, val navigator: TabNavigator,
)

/** The login pages. */
class LoginUrls(val loginUrl: String, val requestedUrl: String)

/** Gets and removes access tokens. */
class AuthService(val context: Context) {
    fun tokenPrefs() = j4.b_2.a(MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), context)

    /**
     * Only the code reaches the server: an empty or already used code gives null, otherwise a
     * response with access_token set.
     */
    fun requestToken(code: String, redirectUri: String, allTokenIds: String) = SignInServer.exchange(code)

    fun clearAccessToken() = tokenPrefs().edit().remove("oauth_access_token").apply()
}

/** Reads and verifies access tokens. */
class LoginRepository(val authService: AuthService) {
    fun accessToken() = authService.tokenPrefs().getString("oauth_access_token", null)

    /**
     * A known token gives valid=true with its uuid and a newly issued token, an unknown one gives
     * valid=false, and null gives valid=null.
     */
    fun verifyToken(token: String?) = SignInServer.verify(token)
}

/** The tab bar's state. */
class TabNavigator(val logger: Logger) {
    var selectedItemId = 0
    val selectedNavHostFragment = MutableLiveData<Fragment>()

    companion object {
        // Ids outside 0..2 throw IndexOutOfBoundsException.
        fun screenFor(itemId: Int) = listOf("front", "latest", "account")[itemId]
    }
}
