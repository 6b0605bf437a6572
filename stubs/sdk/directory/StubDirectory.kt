/*
 * Stand-in for the search engine behind ru.alneria.sdk.directory: a small directory of its own (a
 * few organisations and buildings of one city, with rubrics), matched against search, suggest and
 * category queries. Searches honour text, rubrics, organisation, buildings, result types, area (or,
 * nearby, the radius round its centre, 5 km unless set), restriction geometry, page size and
 * sorting; open status is worked out from the opening hours at [clock].
 */
package stubs.sdk.directory

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.time.Instant
import java.time.ZoneId
import ru.alneria.sdk.BuildingId
import ru.alneria.sdk.Duration
import ru.alneria.sdk.Meter
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.coordinates.distance
import ru.alneria.sdk.directory.CategoryGeoContext
import ru.alneria.sdk.directory.CategorySortType
import ru.alneria.sdk.directory.ClosedReason
import ru.alneria.sdk.directory.Closed
import ru.alneria.sdk.directory.ClosingSoon
import ru.alneria.sdk.directory.DirectoryFilter
import ru.alneria.sdk.directory.MarkedUpText
import ru.alneria.sdk.directory.MarkedUpTextSpan
import ru.alneria.sdk.directory.ObjectType
import ru.alneria.sdk.directory.OpenStatus
import ru.alneria.sdk.directory.Opened
import ru.alneria.sdk.directory.OpeningSoon
import ru.alneria.sdk.directory.OrgId
import ru.alneria.sdk.directory.RubricId
import ru.alneria.sdk.directory.SortingType
import ru.alneria.sdk.directory.SuggestedType
import ru.alneria.sdk.directory.SuggestorType
import ru.alneria.sdk.directory.WorkStatus
import ru.alneria.sdk.geometry.GeoRect
import ru.alneria.sdk.geometry.Geometry
import ru.alneria.sdk.geometry.PolygonGeometry
import ru.alneria.sdk.geometry.PolylineGeometry
import ru.alneria.sdk.platform.Locale

/** An organisation or building; [hours] are the daily opening and closing minutes, null round the clock. */
class Entry(
    val id: Long, val title: String, val address: String, val rubric: Long?, val type: ObjectType,
    val point: GeoPoint, val rating: Float, val hours: Pair<Int, Int>?,
)

class Rubric(val id: Long, val name: String, val parent: Long?)

data class SearchData(
    val text: String = "", val rubricIds: List<RubricId> = emptyList(), val orgIds: List<OrgId> = emptyList(),
    val buildingIds: List<BuildingId> = emptyList(), val area: GeoRect? = null, val restriction: Geometry? = null,
    val territory: Geometry? = null, val filter: DirectoryFilter? = null, val types: List<ObjectType> = emptyList(),
    val pageSize: Int = 10, val sorting: SortingType = SortingType.BY_RELEVANCE, val radius: Meter? = null,
    val locale: Locale? = null, val nearby: Boolean = false,
)

data class SuggestData(
    val text: String, val area: GeoRect? = null, val restriction: Geometry? = null, val territory: Geometry? = null,
    val types: List<SuggestedType> = emptyList(), val suggestor: SuggestorType = SuggestorType.GENERAL,
    val limit: Int = 10, val locale: Locale? = null, val nearby: Boolean = false,
)

/** A category query: a list under [parent], a search by [text] or the rubrics [ids]. */
data class CategoryData(
    val parent: RubricId? = null, val text: String? = null, val ids: List<RubricId>? = null,
    val geo: CategoryGeoContext? = null, val pageSize: Int = 10, val sort: CategorySortType = CategorySortType.BY_NAME,
    val locale: Locale? = null,
)

class CategoryHit(val rubric: Rubric, val count: Long)

object StubDirectory {
    val zone: ZoneId = ZoneId.of("Asia/Novosibirsk")

    /** Time the open status is worked out for; tests may set it. */
    var clock: () -> Long = System::currentTimeMillis

    val rubrics = listOf(
        Rubric(1, "Автосервис", null), Rubric(11, "Эвакуация автомобилей", 1), Rubric(12, "Шиномонтаж", 1),
        Rubric(2, "Где поесть", null), Rubric(21, "Кафе", 2), Rubric(22, "Столовые", 2),
        Rubric(3, "АЗС", null), Rubric(4, "Аптеки", null),
    )

    val entries = listOf(
        Entry(101, "Эвакуатор 24", "Красный проспект, 82", 11, ObjectType.BRANCH, GeoPoint(55.0415, 82.9346), 4.6f, null),
        Entry(102, "Шиномонтаж на Кирова", "Кирова, 27", 12, ObjectType.BRANCH, GeoPoint(55.0208, 82.9501), 4.2f, 8 * 60 to 20 * 60),
        Entry(103, "Кафе Уют", "Ленина, 12", 21, ObjectType.BRANCH, GeoPoint(55.0302, 82.9204), 4.8f, 9 * 60 to 22 * 60),
        Entry(104, "Кафе Берёзка", "Гоголя, 3", 21, ObjectType.BRANCH, GeoPoint(55.0421, 82.9256), 3.9f, 10 * 60 to 23 * 60),
        Entry(105, "Столовая №1", "Ленина, 40", 22, ObjectType.BRANCH, GeoPoint(55.0289, 82.9102), 4.0f, 8 * 60 to 17 * 60),
        Entry(106, "АЗС Сибирь", "Большевистская, 101", 3, ObjectType.BRANCH, GeoPoint(55.0056, 82.9467), 4.1f, null),
        Entry(107, "Аптека Здоровье", "Ленина, 5", 4, ObjectType.BRANCH, GeoPoint(55.0311, 82.9230), 4.5f, 8 * 60 to 21 * 60),
        Entry(108, "Бизнес-центр Гранит", "Ленина, 21", null, ObjectType.BUILDING, GeoPoint(55.0298, 82.9185), 0f, null),
    )

    fun search(q: SearchData): List<Entry> {
        val from = q.area?.let { GeoPoint((it.southWestPoint.latitude + it.northEastPoint.latitude) / 2, (it.southWestPoint.longitude + it.northEastPoint.longitude) / 2) }
        val radius = q.radius ?: Meter(5000.0).takeIf { q.nearby }
        val found = entries.filter { e ->
            (q.text.isBlank() || matches(q.text, searchText(e))) && (q.rubricIds.isEmpty() || q.rubricIds.any { it.value in rubricPath(e) }) &&
                (q.orgIds.isEmpty() || OrgId(e.id) in q.orgIds) && (q.buildingIds.isEmpty() || BuildingId(e.id) in q.buildingIds) &&
                (q.types.isEmpty() || e.type in q.types) && within(e.point, q.area.takeUnless { q.nearby }, q.restriction) &&
                (from == null || radius == null || distance(from, e.point).value <= radius.value)
        }
        return when (q.sorting) {
            SortingType.BY_RELEVANCE -> found.sortedByDescending { titleMatches(q.text, it.title) }
            SortingType.BY_DISTANCE -> if (from == null) found else found.sortedBy { distance(from, it.point).value }
            SortingType.BY_RATING -> found.sortedByDescending { it.rating }
        }
    }

    /** Rubric suggests first (for the general suggestor), then objects, up to the limit. */
    fun suggest(q: SuggestData): List<Pair<Any, Pair<MarkedUpText, MarkedUpText>>> {
        val rubricHits = if (q.suggestor == SuggestorType.GENERAL && (q.types.isEmpty() || SuggestedType.RUBRIC in q.types))
            rubrics.filter { matches(q.text, it.name) }.map { it to (markUp(it.name, q.text) to markUp(rubricName(it.parent), q.text)) }
        else emptyList()
        val objectHits = if (q.types.isEmpty() || SuggestedType.OBJECT in q.types)
            entries.filter { matches(q.text, it.title + " " + it.address) && within(it.point, q.area, q.restriction) }
                .sortedByDescending { titleMatches(q.text, it.title) }.map { it to (markUp(it.title, q.text) to markUp(it.address, q.text)) }
        else emptyList()
        return (rubricHits + objectHits).take(q.limit)
    }

    fun categories(q: CategoryData): List<CategoryHit> {
        val hits = when {
            q.ids != null -> q.ids.mapNotNull { id -> rubrics.find { it.id == id.value } }
            q.text != null -> rubrics.filter { matches(q.text, it.name) }
            else -> rubrics.filter { it.parent == q.parent?.value }
        }.map { CategoryHit(it, count(it, q.geo)) }.filter { q.geo == null || q.ids != null || it.count > 0 }
        return if (q.sort == CategorySortType.BY_POPULARITY) hits.sortedByDescending { it.count } else hits.sortedBy { it.rubric.name }
    }

    /** Objects of the rubric or its children, within the rectangle or 5 km of the point. */
    fun count(rubric: Rubric, geo: CategoryGeoContext?): Long = entries.count { e ->
        rubric.id in rubricPath(e) && (geo == null || geo.match({ within(e.point, it, null) }, { distance(it, e.point).value <= 5000 }))
    }.toLong()

    fun workStatus(e: Entry): WorkStatus {
        val (opens, closes) = e.hours ?: return WorkStatus(OpenStatus(Opened(null)), "Открыто круглосуточно", "Круглосуточно", null)
        val now = Instant.ofEpochMilli(clock()).atZone(zone).let { it.hour * 60 + it.minute }
        val schedule = "${hhmm(opens)}–${hhmm(closes)}"
        val status = if (now in opens until closes) {
            val left = closes - now
            if (left <= 60) OpenStatus(ClosingSoon(minutes(left), ClosedReason.WORK_TIME)) to "Закроется через $left мин"
            else OpenStatus(Opened(minutes(left))) to "Открыто до ${hhmm(closes)}"
        } else {
            val until = Math.floorMod(opens - now, 24 * 60)
            if (until <= 60) OpenStatus(OpeningSoon(minutes(until))) to "Откроется через $until мин"
            else OpenStatus(Closed(minutes(until), ClosedReason.WORK_TIME)) to "Закрыто до ${hhmm(opens)}"
        }
        return WorkStatus(status.first, status.second, schedule, null)
    }

    fun rubricName(id: Long?): String = rubrics.find { it.id == id }?.name ?: ""

    private fun rubricPath(e: Entry): List<Long> = generateSequence(rubrics.find { it.id == e.rubric }) { r -> rubrics.find { it.id == r.parent } }.map { it.id }.toList()

    private fun searchText(e: Entry) = listOf(e.title, e.address).plus(rubricPath(e).map(::rubricName)).joinToString(" ")

    private fun words(text: String) = Regex("[\\p{L}\\p{N}]+").findAll(text.lowercase()).toList()

    /** Every word of the query begins a word of the text. */
    private fun matches(query: String, text: String) = words(query).all { q -> words(text).any { it.value.startsWith(q.value) } }

    private fun titleMatches(query: String, title: String) = words(query).count { q -> words(title).any { it.value.startsWith(q.value) } }

    /** The text with the parts that begin with a query word marked, in UTF-8 bytes. */
    private fun markUp(text: String, query: String) = MarkedUpText(text, words(text).mapNotNull { w ->
        words(query).map { it.value }.filter { w.value.startsWith(it) }.maxByOrNull { it.length }?.let {
            MarkedUpTextSpan(text.substring(0, w.range.first).utf8(), text.substring(w.range.first, w.range.first + it.length).utf8())
        }
    })

    private fun String.utf8() = toByteArray(Charsets.UTF_8).size.toLong()

    private fun within(point: GeoPoint, area: GeoRect?, restriction: Geometry?): Boolean {
        val inArea = area == null || point.latitude in area.southWestPoint.latitude..area.northEastPoint.latitude &&
            point.longitude in area.southWestPoint.longitude..area.northEastPoint.longitude
        val contour = contours(restriction)?.firstOrNull() ?: return inArea
        // A ray to the east crosses the contour an odd number of times from inside it.
        return inArea && contour.indices.count { i ->
            val a = contour[i]; val b = contour[(i + 1) % contour.size]
            (a.latitude > point.latitude) != (b.latitude > point.latitude) &&
                point.longitude < a.longitude + (point.latitude - a.latitude) / (b.latitude - a.latitude) * (b.longitude - a.longitude)
        } % 2 == 1
    }

    private fun contours(geometry: Geometry?): List<List<GeoPoint>>? = when (geometry) {
        is PolylineGeometry -> listOf(geometry.points)
        is PolygonGeometry -> geometry.contours
        else -> null
    }

    private fun minutes(n: Int) = Duration.ofMilliseconds(n * 60_000L)

    private fun hhmm(minute: Int) = "%02d:%02d".format(minute / 60, minute % 60)

    /** The packed form of a search query: its fields in order, geometries by their contours. */
    fun pack(q: SearchData): ByteArray = ByteArrayOutputStream().also { bytes ->
        DataOutputStream(bytes).run {
            fun longs(values: List<Long>) { writeInt(values.size); values.forEach(::writeLong) }
            fun contours(kind: Int, contours: List<List<GeoPoint>>?) {
                writeInt(if (contours == null) -1 else kind)
                contours?.let { writeInt(it.size); it.forEach { c -> writeInt(c.size); c.forEach { p -> writeDouble(p.latitude); writeDouble(p.longitude) } } }
            }
            fun geometry(g: Geometry?) = contours(if (g is PolygonGeometry) 1 else 0, contours(g))
            writeUTF(q.text); longs(q.rubricIds.map { it.value }); longs(q.orgIds.map { it.value }); longs(q.buildingIds.map { it.value })
            contours(0, q.area?.let { listOf(listOf(it.southWestPoint, it.northEastPoint)) }); geometry(q.restriction); geometry(q.territory)
            writeBoolean(q.filter != null); longs(q.types.map { it.ordinal.toLong() }); writeInt(q.pageSize); writeInt(q.sorting.ordinal)
            writeDouble(q.radius?.value ?: -1.0); writeUTF(q.locale?.let { it.language + "_" + (it.region ?: "") } ?: ""); writeBoolean(q.nearby)
        }
    }.toByteArray()

    fun unpack(data: ByteArray): SearchData = DataInputStream(ByteArrayInputStream(data)).run {
        fun longs() = List(readInt()) { readLong() }
        fun contours(): Pair<Int, List<List<GeoPoint>>>? = readInt().takeIf { it >= 0 }?.let { kind ->
            kind to List(readInt()) { List(readInt()) { GeoPoint(readDouble(), readDouble()) } }
        }
        fun geometry(): Geometry? = contours()?.let { (kind, c) -> if (kind == 1) PolygonGeometry(c) else PolylineGeometry(c.first()) }
        SearchData(
            text = readUTF(), rubricIds = longs().map(::RubricId), orgIds = longs().map(::OrgId), buildingIds = longs().map(::BuildingId),
            area = contours()?.second?.first()?.let { GeoRect(it[0], it[1]) }, restriction = geometry(), territory = geometry(),
            filter = if (readBoolean()) DirectoryFilter() else null, types = longs().map { ObjectType.entries[it.toInt()] },
            pageSize = readInt(), sorting = SortingType.entries[readInt()], radius = readDouble().takeIf { it >= 0 }?.let(::Meter),
            locale = readUTF().takeIf { it.isNotEmpty() }?.split("_")?.let { Locale(it[0], it[1].ifEmpty { null }) }, nearby = readBoolean(),
        )
    }
}
