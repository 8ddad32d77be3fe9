package com.obrorex.client.real;

import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

import unnamed.Phone;

/** With no server, the error text counts the retries left; after the last the game ends. */
public class NoServerTest {
	@Test
	public void retriesThenTheEndList() throws Exception {
		Phone.toTitle();
		AdClient.gameOver();
		String first = AdClient.text(AdClient.ready(2));
		assertTrue(first, first.contains("Es folgen noch 2"));
		Phone.command("OK");
		Phone.screen(unnamed.GameCanvas.class);
		AdClient.gameOver();
		String second = AdClient.text(AdClient.ready(2));
		assertTrue(second, second.contains("Es folgt noch ein Verbindungsversuch"));
		Phone.command("OK");
		Phone.screen(unnamed.GameCanvas.class);
		AdClient.gameOver();
		// No OK is pressed after the last error; the end list follows on its own.
		Phone.waitFor("the last error", () -> Phone.current() instanceof QuizCanvas
				&& AdClient.text((QuizCanvas) Phone.current()).contains("Das Spiel wird beendet"));
		List end = Phone.screen(List.class, "MobileRated");
		assertEquals("Exit", end.getString(0));
	}
}
