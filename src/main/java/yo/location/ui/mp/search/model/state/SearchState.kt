/*
 * The states of the location search screen, from unset through progress, error and no results.
 */
package yo.location.ui.mp.search.model.state

enum class SearchState {
    STATE_NOT_SET,
    STATE_DEFAULT,
    STATE_INITIAL_HOME_SEARCH_WITH_GEOLOCATION,
    STATE_HOME_SEARCH,
    STATE_PROGRESS,
    STATE_ERROR,
    STATE_NO_RESULTS,
}
