/*
 * Kinds of category, with each kind's integer code in value.
 */
package ru.alneria.sdk.directory

enum class CategoryType(val value: Int) {

    GENERAL_RUBRIC (0),

    RUBRIC (1);

    companion object {}
}
