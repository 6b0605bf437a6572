/*
 * Keeps the display name of one directory object as an observable value. updateObjectId ignores a
 * repeated id. For a new id it closes any pending search, starts a directory search for that id
 * and later publishes the first result's title. The name becomes null when the search fails, when
 * it finds nothing, or when the id is null.
 */
package ru.alneria.sdk.navigation

import ru.alneria.sdk.DGis
import ru.alneria.sdk.DgisObjectId
import ru.alneria.sdk.Future
import ru.alneria.sdk.Global
import ru.alneria.sdk.MutableStatefulChannel
import ru.alneria.sdk.StatefulChannel
import ru.alneria.sdk.directory.DirectoryObject
import ru.alneria.sdk.directory.SearchManager

internal class OrganisationNameProvider {
    val name: StatefulChannel<String?>
        get() = _name

    fun updateObjectId(objectId: DgisObjectId?) {
        // Equal ids return early, so no new search starts and the channel keeps its value; a first
        // call with null does nothing, since objectId starts as null.
        if (this.objectId == objectId) {
            return
        }
        this.objectId = objectId
        updateName(objectId)
    }

    private var objectId: DgisObjectId? = null
    private var searchFuture: Future<List<DirectoryObject>>? = null
    private val _name = MutableStatefulChannel<String?>(null)
    private fun updateName(objectId: DgisObjectId?) {
        searchFuture?.close()
        if (objectId != null) {
            searchFuture = Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use {
                SearchManager.createSmartManager(DGis.context())
                    .searchByDirectoryObjectIds(listOf(objectId))
            }
            searchFuture?.onComplete({ directoryObjects -> _name.value = Global.`$setupBssEventsSourceFromSdk`(DGis.context()).use { directoryObjects.firstOrNull()?.title } }, {
                _name.value = null
            })
        } else {
            _name.value = null
        }
    }
}
