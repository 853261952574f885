/*
 * Runs FrameRepositoryImpl against real collaborators: a Retrofit client from NetworkModule
 * pointed at a local MockWebServer, and an in-memory Room database that lasts one test. setUp must
 * start the server before its URL is read. tearDown closes the database and shuts the server down,
 * so nothing carries into the next test. One test covers the local frame store; the other covers
 * the request path and JSON parsing for one category page.
 */
package com.obvador.familyphoto.source.repository

import android.app.Application
import androidx.room.Room
import com.google.gson.Gson
import com.obvador.familyphoto.data.local.db.AppDatabase
import com.obvador.familyphoto.data.model.Frame
import com.obvador.familyphoto.di.NetworkModule
import com.obvador.familyphoto.source.remote.ApiService
import com.obvador.familyphoto.source.repository.impl.FrameRepositoryImpl
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FrameRepositoryTest {
    private val server = MockWebServer()
    private lateinit var db: AppDatabase
    private lateinit var repository: FrameRepository

    @Before fun setUp() {
        server.start()
        val api = NetworkModule.provideRetrofit(server.url("/").toString(), OkHttpClient(), Gson())
            .create(ApiService::class.java)
        // The database is in memory, so each test starts with no frames and nothing is written to
        // disk.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java).build()
        repository = FrameRepositoryImpl(api, db.getFrameDao())
    }

    @After fun tearDown() {
        db.close()
        server.shutdown()
    }

    @Test fun savedFrameIsReadBackByUrlAndName() = runBlocking {
        val frame = Frame("frame_local_1.png", "/thumb/a.png", "[]", "/temp/a.png", 3, "http://host/a.png")
        repository.insertFrame(frame)
        // Same primary key (url_thumb): the stored frame is kept.
        repository.insertFrame(frame.copy(name = "other.png"))

        // Only the first frame is stored, since the second insert kept the existing row. Lookups
        // work by image URL and by file name, and an unknown URL gives null.
        assertEquals(listOf(frame), repository.getSavedFrames())
        assertEquals(frame, repository.getFrameByUrl("http://host/a.png"))
        assertEquals(frame, repository.getFrameByNumber("frame_local_1.png"))
        assertNull(repository.getFrameByUrl("http://host/b.png"))
    }

    @Test fun framesByCategoryAskTheServerAndParseTheList() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"count":1,"results":[{"id":"9","name":"Nine",
            "image_thumbnail_url":"http://h/t.png","image_url":"http://h/i.png","number_frame":2,
            "data_coordinates":[{"data":"10-20,110-20,10-220,110-220","center":"60-120"}]}]}"""))

        // Category "7" and page 2 must turn into the query below, with the app's package name
        // added to it.
        val frames = repository.getFramesByCategory("7", 2).getFrames()

        assertEquals("/frames/category?package=com.obvador.familyphoto&category=7&page=2",
            server.takeRequest().path)
        assertEquals(1, frames.size)
        assertEquals("http://h/i.png", frames[0].imageUrl)
        assertEquals(2, frames[0].numberFrame)
        // Each object in data_coordinates keeps its data string unchanged.
        assertEquals("10-20,110-20,10-220,110-220", frames[0].dataCoordinates!![0].data)
    }
}
