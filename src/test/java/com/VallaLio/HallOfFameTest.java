package com.VallaLio;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import webserver.WebServer;

// The hall of fame read through the web stand-in, from level results posted as the menu posts them
public class HallOfFameTest {

	HttpServer web;

	@Before
	public void setUp() throws Exception {
		web = WebServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + web.getAddress().getPort());
	}

	@After
	public void tearDown() {
		System.setProperty("http.proxyPort", "9");	// back to the closed port: later tests stay on loopback
		web.stop(0);
	}

	// a batch as TaterMenu.postFlush sends it (headers, then LevelDone's pairs)
	void post(String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://games.example/server.php").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = c.getOutputStream();
		os.write(body.getBytes("ISO-8859-1"));
		os.close();
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void levelTimesComeBackBestFirstForThatLevelOnly() throws Exception {
		post("aid=a1&nick=Speedy&l=3&t=9000");
		post("aid=a2&nick=ElTortugaLento&l=3&t=12000");
		post("aid=a3&nick=Fast%26Co&l=3&t=4000");
		post("aid=a4&nick=Other&l=4&t=1000");
		post("aid=a5&nick=Hoop&lb=3&t=1");

		HallOfFame h = new HallOfFame();
		h.getHallOfFame(3);
		HallOfFame.Player[] p = h.getPlayers();

		assertEquals(3, p.length);
		assertEquals("fast&co", p[0].nick);
		assertEquals(4000, p[0].timeMillis);
		assertEquals("speedy", p[1].nick);
		assertEquals(9000, p[1].timeMillis);
		assertEquals("eltortugal", p[2].nick);
		assertEquals(12000, p[2].timeMillis);
		assertEquals(3, p[2].level);
	}
}
