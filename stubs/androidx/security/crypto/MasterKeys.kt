// Stand-in for the device key store: gives the master key's alias.
package androidx.security.crypto

object MasterKeys {
    const val AES256_GCM_SPEC = "master_key"

    fun getOrCreate(spec: String) = spec
}
