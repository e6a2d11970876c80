package no.amedia.newsapp.api.logging

import android.util.Log

/** What the user did. */
enum class EventType { Tap }

/** What the action does. */
enum class ActionType { Navigate }

/** One logged event. */
data class LogExtras(val screen: String, val eventType: EventType, val element: String, val actionType: ActionType, val previousScreen: String?) {
    companion object {
        fun createUserExtras(screen: String, eventType: EventType, element: String, actionType: ActionType, previousScreen: String?) =
            LogExtras(screen, eventType, element, actionType, previousScreen)
    }
}

/** Writes events to the device log. */
class Logger {
    fun log(extras: LogExtras) = Log.i("Logger", "$extras")
}
