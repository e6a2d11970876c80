package auth

/** A code's token, or a token's verdict. */
class VerifyResponse(val access_token: String?, val valid: Boolean?, val uuid: String?, val token: String?)
