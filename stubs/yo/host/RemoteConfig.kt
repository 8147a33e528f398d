// Stand-in for the remote config service: every flag is off unless a run or test sets it.
package yo.host

class RemoteConfig {
    private val values = HashMap<String, Boolean>()

    fun getBoolean(key: String) = values[key] ?: false

    fun setBoolean(key: String, value: Boolean) {
        values[key] = value
    }
}
