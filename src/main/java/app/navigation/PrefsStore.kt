package app.navigation

import android.content.Context
import android.content.SharedPreferences

import app.AppInfo

/**
 * Every operation opens the same private preferences file named "data".
 */
class PrefsStore(private val context: Context) {
    private val prefName = "data"

    /*
     * write data to SharedPreferences
     */
    fun putString(key: String?, data: String?) {
        // commit() writes synchronously, so each put blocks the calling thread until the value is
        // stored.
        val editor = editor
        editor.putString(key, data)
        editor.commit()
    }

    /*
     * write data to SharedPreferences
     */
    fun putBoolean(key: String?, data: Boolean) {
        val editor = editor
        editor.putBoolean(key, data)
        editor.commit()
    }

    /**
     * Delete Key
     */
    fun remove(key: String?) {
        val editor = editor
        editor.remove(key)
        editor.commit()
    }

    /**
     * Find Key
     *
     * @param key
     * @return whether the key exists
     */
    operator fun contains(key: String?): Boolean {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).contains(key)
    }

    /**
     * To obtain key-Boolean
     *
     * @param key
     * @param defValue
     * @return
     */
    fun getBoolean(key: String?, defValue: Boolean): Boolean {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
            .getBoolean(key, defValue)
    }

    /**
     * To obtain key-String
     *
     * @param key
     * @param defValue
     * @return
     */
    fun getString(key: String?, defValue: String?): String? {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
            .getString(key, defValue)
    }

    /**
     * Clear data
     */
    fun clearAll() {
        val editor = editor
        editor.clear()
        editor.commit()
    }

    /**
     * Get Editor
     *
     * @return
     */
    val editor: SharedPreferences.Editor
        get() = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit()

    companion object {
        private var instance: PrefsStore? = null
        @Synchronized
        fun getInstance(): PrefsStore? {
            // Stays null while AppInfo.appContext is null, and tries again on the next call.
            if (instance == null) {
                instance = AppInfo.appContext?.let { PrefsStore(it) }
            }
            return instance
        }
    }
}
