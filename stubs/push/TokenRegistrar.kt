// Stand-in for the token registration service: records each uuid's token.
package push

class TokenRegistrar {
    val tokens = mutableMapOf<String, String>()

    fun register(token: String, uuid: String) = tokens.put(uuid, token)
}
