/*
 * Two smoke tests: the main activity loads the driver page from the appassets host into its web
 * view and starts signed out, and signing in yields a snapshot with a non-empty name.
 */
package ru.lorromex.courier

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.DriverPage
import stubs.TowStubServer

@RunWith(RobolectricTestRunner::class)
class DriverPageTest {
    private lateinit var page: DriverPage

    @Before
    fun reset() = TowStubServer.start().reset()

    @After
    fun close() {
        // Every test must start page before this teardown runs, since page is lateinit.
        page.controller.pause().stop().destroy()
    }

    @Test
    fun mainActivityShowsTheDriverPage() {
        page = DriverPage.start()
        assertEquals("https://appassets.androidplatform.net/driver/index.html", shadowOf(page.web()).lastLoadedUrl)
        assertEquals(false, page.snapshot().getBoolean("signed"))
    }

    @Test
    fun loginShowsTheBoard() {
        page = DriverPage.start()
        assertTrue(page.signIn().getString("name").isNotEmpty())
    }
}
