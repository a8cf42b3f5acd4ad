/*
 * Drives the data provider against a local MockWebServer. Each test queues one answer, makes a get
 * or post call, and then checks two things: how the answer maps to NetworkResult and, through
 * takeRequest, what actually reached the server. A refused connection and the offline
 * RequestFactory path are covered as well.
 */
package com.pelvinex.mobileFoundation.dataProvider

import com.pelvinex.mobileEnablement.displayCard.payload.RequestFactory
import com.pelvinex.mobileEnablement.displayCard.payload.ResponsePayload
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataProviderTest {
    data class Card(val id: String, val last4: String)

    /**
     * JUnit builds a new test instance per test, so each test gets its own server, started in
     * start and shut down in stop.
     */
    private val server = MockWebServer()

    @Before
    fun start() = server.start()

    @After
    fun stop() = server.shutdown()

    /**
     * isSSL is false because MockWebServer hands out plain http URLs.
     */
    private fun provider(config: HttpConfiguration = HttpConfiguration(isSSL = false)) =
        DataProviderFactory.getDataProvider(config)

    @Test
    fun postSendsHeadersAndBodyAndParsesTheAnswer() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"id":"c1","last4":"4242"}""").addHeader("X-Trace", "t1"))
        val result = provider().post<Card>(
            Endpoint(server.url("/cards").toString()),
            Headers.of("X-App", "app1"),
            Content("""{"q":1}""", "application/json"),
            Card::class.java
        )
        val success = result as NetworkResult.Success<Card>
        assertEquals(Card("c1", "4242"), success.result)
        /**
         * OkHttp's Headers.toMultimap lowercases header names, so X-Trace is read back under
         * x-trace.
         */
        assertEquals(listOf("t1"), success.headers.toMultimap()["x-trace"])
        val sent = server.takeRequest()
        assertEquals("POST", sent.method)
        assertEquals("app1", sent.getHeader("X-App"))
        /**
         * The body must arrive exactly as it was given in Content.
         */
        assertEquals("""{"q":1}""", sent.body.readUtf8())
    }

    @Test
    fun getAddsQueriesAndEmptyBodyIsSuccessEmpty() = runBlocking {
        // A 204 answer carries no body, and the provider reports it as SuccessEmpty instead of
        // trying to parse a Card.
        server.enqueue(MockResponse().setResponseCode(204))
        val result = provider().get<Card>(
            Endpoint(server.url("/cards").toString()), Headers.of(), mapOf("page" to 2), Card::class.java
        )
        assertTrue(result is NetworkResult.SuccessEmpty)
        // The query map is appended to the path: page to 2 becomes ?page=2.
        assertEquals("/cards?page=2", server.takeRequest().path)
    }

    @Test
    fun failedStatusBecomesServerOrCustomError() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(503).setBody("busy"))
        val failure = provider().get<Card>(Endpoint(server.url("/x").toString()), Headers.of(), Card::class.java)
        val error = (failure as NetworkResult.Failure).error
        assertEquals(503, error.statusCode)
        // Without a transformer, the raw error body becomes the message.
        assertEquals("busy", error.message)

        server.enqueue(MockResponse().setResponseCode(400).setBody("bad"))
        // The transformer receives the raw body, so bad turns into parsed:bad. The error type
        // becomes CustomError, with the status kept as httpStatusCode.
        val custom = provider(HttpConfiguration(isSSL = false, customErrorTransformer = { "parsed:$it" }))
            .get<Card>(Endpoint(server.url("/x").toString()), Headers.of(), Card::class.java)
        val customError = (custom as NetworkResult.Failure).error as NetworkError.CustomError
        assertEquals(400, customError.httpStatusCode)
        assertEquals("parsed:bad", customError.errorObject)
    }

    @Test
    fun unreachableServerIsNoNetwork() = runBlocking {
        val url = server.url("/gone").toString()
        // The URL is taken before shutdown, so it names a port that no longer listens; the refused
        // connection is reported as NoNetwork.
        server.shutdown()
        val result = provider().get<Card>(Endpoint(url), Headers.of(), Card::class.java)
        assertTrue((result as NetworkResult.Failure).error is NetworkError.NoNetwork)
    }

    @Test
    fun offlineClientAnswersFromTheRequestFactory() = runBlocking {
        val offline = RequestFactory { ResponsePayload(Content("\"stored\"", "application/json"), 200, Headers.of()) }
        val result = provider(HttpConfiguration(isSSL = false, offlineInterceptor = offline))
            .get<String>(Endpoint(server.url("/any").toString()), Headers.of(), String::class.java)
        // For String, the payload text comes back as it is, quotes included.
        assertEquals("\"stored\"", (result as NetworkResult.Success<String>).result)
        // Zero requests shows that the offline factory answered without any network call.
        assertEquals(0, server.requestCount)
    }
}
