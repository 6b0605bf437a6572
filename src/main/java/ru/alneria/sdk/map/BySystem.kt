/*
 * A plain value pair of map themes, one for the system's light appearance and one for its dark
 * appearance.
 */
package ru.alneria.sdk.map

/*
Настройка раздельных светлой и тёмной темы.
*/
data class BySystem(
    /* Тема для светлого оформления системы */
    val light: MapTheme,
    /* Тема для темного оформления системы */
    val dark: MapTheme
) {
    companion object
}
