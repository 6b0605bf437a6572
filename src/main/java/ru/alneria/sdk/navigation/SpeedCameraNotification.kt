/*
 * Chooses when speed cameras are announced: only while over their limit, or always; value holds
 * the integer code.
 */
package ru.alneria.sdk.navigation

/**
 * Настройка оповещения о камере скорости
 */
enum class SpeedCameraNotification(val value: Int) {
    /**
     * Оповещать о камерах скорости с ограничением, если его превышаем
     */
    WITH_SPEED_LIMIT_EXCEEDED(0x0),

    /**
     * Оповещать о камерах скорости всегда, независимо от скорости
     */
    ALWAYS(0x1);

    companion object
}
