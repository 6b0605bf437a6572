/*
 * Exercises directory search through SearchViewModel, SearchInputView, speech recognition and the
 * offline SearchManager under Robolectric, against a fixed set of objects and rubrics. Work
 * started by a text change, a tap or a search call completes on the main looper, so each step is
 * followed by idle() before its state is checked. One test pins StubDirectory's clock to a fixed
 * time, and resetClock puts back the system clock after every test. Results are checked by their
 * titles, read from the model's Success state or from each Future's outcome.
 */
package ru.alneria.sdk.directory

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Looper
import android.speech.RecognizerIntent
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.activity.ComponentActivity
import org.robolectric.RuntimeEnvironment
import java.time.ZonedDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.alneria.sdk.DGis
import ru.alneria.sdk.Future
import ru.alneria.sdk.Meter
import ru.alneria.sdk.R
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.geometry.GeoRect
import stubs.sdk.directory.StubDirectory

@RunWith(RobolectricTestRunner::class)
class DirectorySearchTest {
    /**
     * Created lazily, so only the tests that search through the manager build it.
     */
    private val manager by lazy { SearchManager.createOfflineManager(DGis.context()) }

    /**
     * Runs every task queued on the main looper, delivering posted callbacks and Future
     * completions before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Registers a success and a failure callback, idles the looper, then returns the value or
     * rethrows the failure. If the Future has not completed by then, outcome!! throws instead.
     */
    private fun <T> Future<T>.get(): T {
        var outcome: Result<T>? = null
        onComplete({ outcome = Result.success(it) }, { outcome = Result.failure(it) })
        idle()
        return outcome!!.getOrThrow()
    }

    /**
     * Valid only while uiState is Success; any other state throws ClassCastException. Each item is
     * a suggest or a search item, and toString drops any spans from its title.
     */
    private fun SearchViewModel.titles() = (uiState.value as SearchUiState.Success).items.map {
        (if (it is SearchOrSuggestUiItem.SuggestUiItem) it.title else (it as SearchOrSuggestUiItem.SearchUiItem).title).toString()
    }

    @After
    fun resetClock() {
        // Without this reset, the fixed time set in the opening-hours test would carry into later
        // tests.
        StubDirectory.clock = System::currentTimeMillis
    }

    @Test
    fun typedTextGivesSuggestsAndSearchGivesMatchingObjects() {
        // Page size 5 caps results; the search below finds only two, so the cap is not reached.
        val model = SearchViewModel(SearchOptions(pageSize = 5))
        val found = mutableListOf<List<String>>()
        var aborted = 0
        // Collects the titles of each finished search as one list and counts aborts; found.size
        // therefore equals the number of completed searches.
        val callback = object : SearchViewCallback {
            override fun searchCompletedSuccessfully(items: List<DirectoryObject>) { found += items.map { it.title } }
            override fun searchAborted() { aborted++ }
        }
        model.setSearchViewCallbacks(listOf(callback))
        // The input view is bound to the model, so text typed into its EditText becomes the
        // model's query.
        val input = SearchInputView(RuntimeEnvironment.getApplication()).apply { viewModel = model }
        val text = input.findViewById<EditText>(R.id.searchEditText)

        text.setText("каф")
        idle()
        // The typed prefix gives three suggestions: one item titled only "Кафе" and two named
        // places.
        assertEquals(listOf("Кафе", "Кафе Уют", "Кафе Берёзка"), model.titles())
        // The matched part of a Cyrillic title is bold, found from its UTF-8 byte offsets.
        val title = (model.uiState.value as SearchUiState.Success).items[1].let { (it as SearchOrSuggestUiItem.SuggestUiItem).title as Spanned }
        val bold = title.getSpans(0, title.length, StyleSpan::class.java).single { it.style == Typeface.BOLD }
        assertEquals("Каф", title.substring(title.getSpanStart(bold), title.getSpanEnd(bold)))
        // The cancel button shows once the field holds text.
        assertEquals(View.VISIBLE, input.findViewById<View>(R.id.cancelButtonImageView).visibility)

        // The IME search action turns the suggestions into results: only the two named places
        // match, and the callback gets them as one list.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        assertEquals(listOf("Кафе Уют", "Кафе Берёзка"), model.titles())
        assertEquals(listOf(listOf("Кафе Уют", "Кафе Берёзка")), found)

        // Cancel leaves NoResults and reports exactly one abort.
        input.findViewById<View>(R.id.cancelButtonImageView).performClick()
        idle()
        assertEquals(SearchUiState.NoResults, model.uiState.value)
        assertEquals(1, aborted)

        // Spoken text is searched at once, and its suggestions do not replace the results.
        input.setupSpeechRecognition(object : SpeechRecognizer {
            // This recognizer answers synchronously with "кафе", so the voice click both fills the
            // query and starts the search.
            override fun recognize(onResult: (String) -> Unit, onError: (Exception) -> Unit) = onResult("кафе")
        })
        input.findViewById<View>(R.id.voiceButtonImageButton).performClick()
        idle()
        assertEquals(listOf("Кафе Уют", "Кафе Берёзка"), model.titles())
        // A second entry in found shows that the spoken text ran a search of its own.
        assertEquals(2, found.size)
    }

    @Test
    fun speechActivityGivesItsTextOrTellsThatItEnded() {
        // The recognizer is built while the activity is only created; the activity is started and
        // resumed afterwards.
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val recognizer = DefaultSpeechRecognizer(controller.get())
        val activity = controller.start().resume().get()
        val heard = mutableListOf<String>()
        val errors = mutableListOf<Exception>()
        // Each round starts a recognition, then hands the intent the activity launched back to it
        // with the given result code and data, and idles so the reply is delivered.
        fun answer(code: Int, data: Intent?) {
            recognizer.recognize({ heard += it }, { errors += it })
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, code, data)
            idle()
        }
        // RESULT_OK with EXTRA_RESULTS ["кафе"] must reach the success callback with that text.
        answer(Activity.RESULT_OK, Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("кафе")))
        // A cancelled speech activity ends the recognition with an error.
        answer(Activity.RESULT_CANCELED, null)
        assertEquals(listOf("кафе"), heard)
        // Two rounds give one heard text and one error, so each result goes to only one of the two
        // callbacks.
        assertEquals(1, errors.size)
    }

    @Test
    fun suggestTapsFillTheQueryOrRunTheRubricSearch() {
        val model = SearchViewModel(SearchOptions())
        val tapped = mutableListOf<String>()
        val callback = object : SearchViewCallback {
            override fun suggestItemTapped(item: SearchOrSuggestUiItem.SuggestUiItem) { tapped += item.title.toString() }
        }
        model.setSearchViewCallbacks(listOf(callback))
        model.setQuery("шин")
        idle()
        // "шин" must give at least two suggests: the first is a rubric, the second an
        // organisation.
        val (rubric, organisation) = (model.uiState.value as SearchUiState.Success).items.map { it as SearchOrSuggestUiItem.SuggestUiItem }

        // Tapping an organisation suggest is handled without idling: it sets the query to the
        // title, with false as the state's second value, and tells the callback.
        model.adapterItemCallback.suggestItemTappedCallback(organisation)
        assertEquals(SearchUiState.UpdatedQueryFromSuggest("Шиномонтаж на Кирова", false), model.uiState.value)
        assertEquals(listOf("Шиномонтаж на Кирова"), tapped)

        // Tapping the rubric suggest runs a search within that rubric, which holds the one
        // organisation.
        model.adapterItemCallback.suggestItemTappedCallback(rubric)
        idle()
        assertEquals(listOf("Шиномонтаж на Кирова"), model.titles())

        // With the route-endpoint suggestor, "шино" offers only the organisation and no rubric.
        model.setSuggestorType(SuggestorType.ROUTE_ENDPOINT)
        model.setQuery("шино")
        idle()
        assertEquals(listOf("Шиномонтаж на Кирова"), model.titles())
    }

    @Test
    fun searchHonoursPageSizeSortingAndArea() {
        val model = SearchViewModel(SearchOptions())
        model.setQuery("ленина")
        idle()
        model.performSearch()
        idle()
        // Four objects match "ленина" under the default options.
        assertEquals(listOf("Кафе Уют", "Столовая №1", "Аптека Здоровье", "Бизнес-центр Гранит"), model.titles())

        // Neither setter runs a search; the results change only after performSearch.
        model.setPageSize(2)
        model.setSortingType(SortingType.BY_RATING)
        model.performSearch()
        idle()
        // Rating order with page size 2 keeps the first two by rating.
        assertEquals(listOf("Кафе Уют", "Аптека Здоровье"), model.titles())

        // The area is added to the page size and sorting set above, so the filters stack.
        model.setAreaOfInterest(GeoRect(GeoPoint(55.029, 82.915), GeoPoint(55.032, 82.922)))
        model.performSearch()
        idle()
        assertEquals(listOf("Кафе Уют", "Бизнес-центр Гранит"), model.titles())

        model.setQuery("нет такого")
        idle()
        model.performSearch()
        idle()
        // A query with no match ends in NoResults, not in an empty Success.
        assertEquals(SearchUiState.NoResults, model.uiState.value)
    }

    @Test
    fun packedQueryUnpacksToTheSameQuery() {
        val area = GeoRect(GeoPoint(55.0, 82.9), GeoPoint(55.05, 82.95))
        val query = SearchQueryBuilder().setQueryText("кафе").setRubricIds(listOf(RubricId(21))).setAreaOfInterest(area)
            .setPageSize(1).setSortingType(SortingType.BY_RATING).build()

        // The query is packed to bytes and read back; each field below must survive the trip.
        val packed = PackedSearchQuery.fromBytes(PackedSearchQuery.fromSearchQuery(query).toBytes())

        assertEquals("кафе", packed.queryText)
        assertEquals(listOf(RubricId(21)), packed.rubricIds)
        assertEquals(area, packed.areaOfInterest)
        assertEquals(1, packed.pageSize)
        assertEquals(SortingType.BY_RATING, packed.sortingType)
        // Runs a query through the manager and takes the first page's titles; firstPage!! fails
        // the test if no page came back.
        val titles = { q: SearchQuery -> manager.search(q).get().firstPage!!.items.map { it.title } }
        // Page size 1 cuts the cafe matches to the top-rated one.
        assertEquals(listOf("Кафе Уют"), titles(packed.toSearchQuery()))
        assertEquals(titles(query), titles(packed.toSearchQuery()))
    }

    @Test
    fun radiusKeepsToTheAreaCentreAndObjectsAnswerTheirDetails() {
        val area = GeoRect(GeoPoint(55.0, 82.9), GeoPoint(55.05, 82.95))
        // The area spans 55.0..55.05 by 82.9..82.95, centred on 55.025, 82.925; a 1000 m radius
        // about that centre leaves a single cafe.
        val query = SearchQueryBuilder().setQueryText("кафе").setAreaOfInterest(area).setRadius(Meter(1000.0)).build()

        val cafe = manager.search(query).get().firstPage!!.items.single()

        assertEquals("Кафе Уют", cafe.title)
        assertNotNull(cafe.address)
        assertEquals(listOf(RubricId(21)), cafe.rubricIds)
        assertEquals(listOf(ObjectType.BRANCH), cafe.types)
    }

    @Test
    fun categoryPagesPage() {
        // Four categories with page size 3 split into pages of 3 and 1.
        val result = manager.searchCategories(CategoryListQueryBuilder().setPageSize(3).build()).get()
        assertEquals(4, result.total)
        assertEquals(listOf("АЗС", "Автосервис", "Аптеки"), result.firstPage.items.map { it.name })

        val second = result.firstPage.fetchNextPage().get()
        assertEquals(listOf("Где поесть"), second.items.map { it.name })
        // Going back from the second page gives the first page again.
        assertEquals(listOf("АЗС", "Автосервис", "Аптеки"), second.fetchPrevPage().get().items.map { it.name })
        // The second page is the last, so fetching past it fails.
        assertTrue(runCatching { second.fetchNextPage().get() }.isFailure)

        // Only rubrics with objects in the area are listed, the most populated first.
        val near = CategoryListQueryBuilder().setSortType(CategorySortType.BY_POPULARITY)
            .setGeoContext(CategoryGeoContext(GeoRect(GeoPoint(55.028, 82.91), GeoPoint(55.032, 82.925)))).build()
        // With a geo context, rubrics with no objects in the rectangle drop out; popularity
        // sorting puts 2 objects before 1.
        assertEquals(listOf("Где поесть" to 2L, "Аптеки" to 1L), manager.searchCategories(near).get().firstPage.items.map { it.name to it.orgCount })
    }

    @Test
    fun openStatusTextFollowsTheOpeningHours() {
        // The clock reads 19:30 in the directory's zone, so every hint below is worked from that
        // time.
        StubDirectory.clock = { ZonedDateTime.of(2025, 3, 5, 19, 30, 0, 0, StubDirectory.zone).toInstant().toEpochMilli() }

        // Three ids give three objects, keyed by title for the checks.
        val status = manager.searchByIds(listOf("102", "103", "105")).get().associate { it.title to it.workStatus }

        val open = status.getValue("Кафе Уют")
        // At 19:30 the cafe is open with 2.5 hours left, so its hint gives the closing time.
        assertEquals("Открыто до 22:00", open.openStatusHint)
        assertTrue(open.openStatus.isOpen)
        val closingSoon = status.getValue("Шиномонтаж на Кирова")
        // 30 minutes before a 20:00 close counts as closing soon while still open.
        assertEquals("Закроется через 30 мин", closingSoon.openStatusHint)
        assertTrue(closingSoon.openStatus.isClosingSoon && closingSoon.openStatus.isOpen)
        val closed = status.getValue("Столовая №1")
        // Closed at 19:30, the canteen's hint names the next opening time.
        assertEquals("Закрыто до 08:00", closed.openStatusHint)
        assertFalse(closed.openStatus.isOpen)
    }
}
