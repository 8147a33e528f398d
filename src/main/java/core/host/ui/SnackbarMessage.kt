/*
 * A snackbar's text, with a flag choosing the long duration.
 */
package core.host.ui

class SnackbarMessage(val text: String, val isLong: Boolean)
