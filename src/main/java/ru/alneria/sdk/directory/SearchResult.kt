/*
 * Results of SearchManager: a search gives pages of directory objects, a suggest gives suggests
 * whose title and subtitle mark the parts that matched the query.
 */
package ru.alneria.sdk.directory

class SearchResult(val firstPage: Page?)

class Page(val items: List<DirectoryObject>)

class SuggestResult(val suggests: List<Suggest>)

class Suggest(val title: MarkedUpText, val subtitle: MarkedUpText, val handler: SuggestHandler)

class MarkedUpText(val text: String, val matchedParts: List<MarkedUpTextSpan>)

/** A matched part of a text, as an offset and a length in UTF-8 bytes. */
class MarkedUpTextSpan(val offset: Long, val length: Long)

class SuggestObjectHandler(val item: DirectoryObject)

class PerformSearchHandler(val searchQuery: SearchQuery)

class IncompleteTextHandler(val queryText: String)
