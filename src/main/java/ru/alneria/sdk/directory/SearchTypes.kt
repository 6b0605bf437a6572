/*
 * Identifiers and kinds used by search queries, results and suggests.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.Context

data class RubricId(val value: Long)

data class OrgId(val value: Long)

/** Kinds of directory objects. */
enum class ObjectType { BRANCH, BUILDING }

/** Kinds of suggests: a directory object or a rubric to search by. */
enum class SuggestedType { OBJECT, RUBRIC }

/** GENERAL suggests objects and rubrics, ROUTE_ENDPOINT only objects that a route can lead to. */
enum class SuggestorType { GENERAL, ROUTE_ENDPOINT }

enum class SortingType { BY_RELEVANCE, BY_DISTANCE, BY_RATING }

/** Data source of a [SearchManager]: the matching factory of its companion. */
enum class SearchType { ONLINE, OFFLINE, SMART }

internal fun searchManager(type: SearchType, context: Context): SearchManager = when (type) {
    SearchType.ONLINE -> SearchManager.createOnlineManager(context)
    SearchType.OFFLINE -> SearchManager.createOfflineManager(context)
    SearchType.SMART -> SearchManager.createSmartManager(context)
}
