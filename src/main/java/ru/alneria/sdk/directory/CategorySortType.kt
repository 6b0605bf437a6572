/*
 * Sort orders for category lists, where value carries each order's integer code.
 */
package ru.alneria.sdk.directory

enum class CategorySortType(val value: Int) {

    BY_NAME(0),

    BY_POPULARITY(1);

    companion object {}
}
