package login

import androidx.datastore.preferences.core.edit
import storage.SaveUuidAction
import storage.dataStore

/**
 * Verifies the stored access token; when it is valid, saves the user's uuid and hands the
 * returned token to the token registrar.
 */
suspend fun LoginHost.verifyTokenCoroutine() {
    val accessToken: String? = loginRepository.accessToken()
    val verifyModel = loginRepository.verifyToken(accessToken)

    // A null validity leaves the stored token in place.
    if (verifyModel.valid == false) {
        loginRepository.authService.clearAccessToken()
        return
    }

    if (verifyModel.valid == true) {
        val uuid = verifyModel.uuid
        if (uuid != null) {
            uuidStore.context.dataStore.edit(SaveUuidAction(uuidStore, uuid))
            val token = verifyModel.token
            // Registration needs both the uuid and the returned token.
            if (token != null) {
                tokenRegistrar.register(token, uuid)
            }
        }
    }
}
