/*
 * Requests a token for the authorization code and stores any returned access token in encrypted
 * shared preferences, then verifies it through the repository. An invalid result clears the stored
 * token and stops. A valid one saves the uuid, registers the returned token with that uuid when
 * both exist, and loads the login URL with the access token into the current web page.
 */
package login

import android.util.Log
import androidx.datastore.preferences.core.edit
import androidx.security.crypto.MasterKeys
import auth.VerifyResponse
import no.amedia.newsapp.webpage.WebPageFragment
import storage.SaveUuidAction
import storage.dataStore

/**
 * Exchanges the authorization code for an access token, stores and verifies it, and then opens
 * the login page with the token in the current web page.
 */
suspend fun LoginHost.saveTokenAndRedirect(code: String, redirectUri: String, allTokenIds: String) {
    val response: VerifyResponse? = loginRepository.authService.requestToken(code, redirectUri, allTokenIds)
    val accessToken = response?.access_token
    // A missing response or token skips storage, but verification below still runs with a null
    // token.
    if (accessToken != null) {
        try {
            val tokenKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
            val encryptedSharedPrefs = j4.b_2.a(tokenKey, loginRepository.authService.context)
            val editor = encryptedSharedPrefs.edit()
            editor.putString("oauth_access_token", accessToken)
            editor.apply()
        } catch (e: Exception) {
            Log.e("saveAccessToken", "Failed to save access token", e)
            // Rethrowing aborts before verification, so a token that could not be stored is never
            // verified or used.
            throw e
        }
    }

    val verifyModel = loginRepository.verifyToken(accessToken)

    // A null validity matches neither check, so nothing is cleared, saved or loaded.
    if (verifyModel.valid == false) {
        loginRepository.authService.clearAccessToken()
        return
    }

    if (verifyModel.valid == true) {
        val uuid = verifyModel.uuid
        if (uuid != null) {
            uuidStore.context.dataStore.edit(SaveUuidAction(uuidStore, uuid))
            val token = verifyModel.token
            if (token != null) {
                tokenRegistrar.register(token, uuid)
            }
        }
        val url = loginUrls.loginUrl + "?access_token=" + accessToken + "&requestedUrl=" + android.net.Uri.encode(loginUrls.requestedUrl) + "&context=app_login_android"
        val childFragment = navigator.selectedNavHostFragment.value?.childFragmentManager?.primaryNavigationFragment
        // The URL is loaded only when the selected host's primary fragment is a web page;
        // otherwise it is built and dropped.
        if (childFragment is WebPageFragment) {
            childFragment.loadUrl(url)
        }
    }
}
