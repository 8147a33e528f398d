package app.core.service.search.client

/**
 * The settings of a location search: what it looks for and the country it favours.
 */
class LocationSearchClient(val personalizedAds: Boolean) {
    var entityName: String? = null
        private set
    var country: String? = null
        private set
    var isDisposed = false
        private set

    fun setEntityName(name: String) {
        entityName = name
    }

    fun setCountry(country: String) {
        this.country = country
    }

    fun dispose() {
        isDisposed = true
    }
}
