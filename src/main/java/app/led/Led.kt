package app.led

/**
 * LED colours LedNotifier can show; off clears the light.
 */
enum class Led {
    off,
    red,
    green,
}
