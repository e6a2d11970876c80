// Stand-in for the sign-in server (outlives the app): one token per new code, valid only here.
package auth

import java.util.UUID

object SignInServer {
    private val usedCodes = mutableSetOf<String>()
    private val uuids = mutableMapOf<String, String>()

    fun exchange(code: String) = if (code.isEmpty() || !usedCodes.add(code)) null else VerifyResponse(issue("${UUID.randomUUID()}"), null, null, null)

    fun verify(token: String?) = uuids[token ?: ""]?.let { VerifyResponse(null, true, it, issue(it)) } ?: VerifyResponse(null, token?.let { false }, null, null)

    private fun issue(uuid: String) = "${UUID.randomUUID()}".also { uuids[it] = uuid }
}
