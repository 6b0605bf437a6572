/*
 * Immutable value with the average rating, the total review count and the count of reviews that
 * carry a star rating, all defaulting to zero.
 */
package ru.alneria.sdk.directory

/**
 * Оценка и количество отзывов о фирме
 */
data class Reviews(
        /**
         * Средний рейтинг
         */
        public val rating: Float = 0f,
        /**
         * Общее количество отзывов
         */
        public val count: Int = 0,
        /**
         * Количество отзывов с рейтингом
         */
        public val countWithStars: Int = 0
) {
    companion object
}
