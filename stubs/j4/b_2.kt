// Stand-in for obfuscated encrypted preferences: kept in plain SharedPreferences.
package j4

import android.content.Context
import android.content.SharedPreferences

class b_2(private val prefs: SharedPreferences) : SharedPreferences by prefs {
    override fun edit() = a_2(prefs.edit())

    companion object {
        fun a(alias: String, context: Context) = b_2(context.getSharedPreferences(alias, 0))
    }
}

class a_2(editor: SharedPreferences.Editor) : SharedPreferences.Editor by editor
