/*
 * Tests the nearby-places download and parsing against a local HTTP server. Before each test the
 * server is started on a free loopback port and serves one fixed JSON body at /places; after each
 * test it is stopped. busca runs GetNearbyPlacesData on a URL and polls until its list is set. The
 * tests check which JSON fields end up in each map and that failed downloads and bad input give
 * empty lists.
 */
package com.app.msergiofc.gasosa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 19: GetNearbyPlacesData downloads a places search (DownloadUrl) and parses it (DataParser). */
public class PlacesTest extends AppTestBase {

    /**
     * There are three results: one complete, one without geometry and one without vicinity or
     * reference, so each omission can be checked.
     */
    private static final String JSON = "{\n \"results\": [\n"
            + "  {\"name\": \"Posto Centro\", \"vicinity\": \"Rua A, 1\", \"reference\": \"r1\",\n"
            + "   \"geometry\": {\"location\": {\"lat\": -23.5, \"lng\": -46.6}}},\n"
            + "  {\"name\": \"Sem local\", \"vicinity\": \"Rua B\"},\n"
            + "  {\"name\": \"Posto Sul\", \"geometry\": {\"location\": {\"lat\": -23.7, \"lng\": -46.5}}}\n"
            + " ],\n \"status\": \"OK\"\n}\n";

    private HttpServer server;
    private String base;

    @Before
    public void servidor() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /places is registered, so a request to any other path, such as /nada, gets the
        // server's default 404 reply.
        server.createContext("/places", ex -> {
            byte[] body = JSON.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            // The content length is the UTF-8 byte count, not the string length, so it matches
            // what is written.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void para() {
        server.stop(0);
    }

    private static List<HashMap<String, String>> busca(String url) throws InterruptedException {
        GetNearbyPlacesData task = new GetNearbyPlacesData();
        task.execute(url);
        // Polls up to 500 times at 20 ms, about ten seconds, and drains the looper each time so
        // the task's main-thread completion can set the list.
        for (int i = 0; i < 500 && task.getNearbyPlacesList() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(task.getNearbyPlacesList());
        return task.getNearbyPlacesList();
    }

    @Test
    public void downloadsAndParsesNearbyPlaces() throws Exception {
        List<HashMap<String, String>> lugares = busca(base + "/places");
        assertEquals(2, lugares.size()); // the place without a location is left out
        HashMap<String, String> p = lugares.get(0);
        assertEquals("Posto Centro", p.get("place_name"));
        assertEquals("Rua A, 1", p.get("vicinity"));
        assertEquals("-23.5", p.get("lat"));
        assertEquals("-46.6", p.get("lng"));
        assertEquals("r1", p.get("reference"));
        assertEquals("Posto Sul", lugares.get(1).get("place_name"));
        // A missing vicinity is stored as an empty string, not left out of the map.
        assertEquals("", lugares.get(1).get("vicinity"));
    }

    @Test
    public void failedDownloadOrBadJsonGivesEmptyList() throws Exception {
        // A 404 reply is read back as an empty string, and running the task on it yields an empty
        // list.
        assertEquals("", new DownloadUrl().readUrl(base + "/nada"));
        assertTrue(busca(base + "/nada").isEmpty());
        DataParser parser = new DataParser();
        assertTrue(parser.parse(null).isEmpty());
        assertTrue(parser.parse("{ not json").isEmpty());
        assertTrue(parser.parse("{\"status\": \"ZERO_RESULTS\"}").isEmpty());
    }
}
