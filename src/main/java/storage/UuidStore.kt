package storage

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/** The app's DataStore. */
val Context.dataStore by preferencesDataStore("settings")

/** The user's uuid store. */
class UuidStore(val context: Context) {
    val key = stringPreferencesKey("uuid")
}

/** Saves [uuid] in the [store]. */
fun SaveUuidAction(store: UuidStore, uuid: String): suspend (MutablePreferences) -> Unit = { it[store.key] = uuid }
