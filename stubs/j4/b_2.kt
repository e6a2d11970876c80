// Stand-in for obfuscated encrypted preferences: kept in plain SharedPreferences.
package j4

import android.content.Context
import android.content.SharedPreferences

class b_2(prefs: SharedPreferences) : SharedPreferences by prefs {
    companion object {
        fun a(alias: String, context: Context) = b_2(context.getSharedPreferences(alias, 0))
    }
}
