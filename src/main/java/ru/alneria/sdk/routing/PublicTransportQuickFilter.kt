/*
 * Lists quick route filters, each paired with a fixed integer value.
 */
package ru.alneria.sdk.routing

/**
 * Быстрый фильтр маршрутов на общественном транспорте.
 */
enum class PublicTransportQuickFilter(val value: Int) {
    /**
     * Маршрут с использованием метро.
     */
    ONLY_METRO(1),

    /**
     * Минимальный процент времени, затраченного на пешие переходы.
     */
    LESS_WALKING(2);

    /**
     * The empty companion allows extensions on the enum type.
     */
    companion object
}
