package com.obrorex.client.real;

import static org.junit.Assert.*;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.Phone;

/** The ad screen's menu: the profile fetched, validated and posted; recommend; about. */
public class AdMenuTest {
	@Test
	public void profileRecommendAndAbout() throws Exception {
		AdClient.server();
		Phone.toTitle();
		long timers = AdClient.timers();
		AdClient.gameOver();
		QuizCanvas ad = AdClient.ready(2);
		Phone.command("Menü");
		Phone.press(Phone.FIRE);
		ProfileForm form = AdClient.profile();
		assertEquals("pr <i>I1</i>", last());
		// a required field left empty keeps the form
		Phone.command("OK");
		assertEquals("Nicht alle Felder ausgefüllt", form.getTitle());
		((TextField) form.get(1)).setString("Anna");
		Phone.command("OK");
		Phone.waitFor("the post", () -> AdClient.requests().size() == 3);
		assertTrue(last(), last().matches("pr <i>I1</i><tf>Vorname;Anna</tf><tf>Postleitzahl;</tf>"
				+ "<ex>Geschlecht;0</ex><ml>Interessen</ml><da>[^;]*;\\d+-\\d+-\\d+</da>"));
		Phone.waitFor("the ad again", () -> Phone.current() == ad);

		// the stored profile comes back; Back after a change asks to save it
		Phone.press(Phone.FIRE);
		form = AdClient.profile();
		assertEquals("Anna", ((TextField) form.get(1)).getString());
		((TextField) form.get(2)).setString("10115");
		Phone.command("Zurück");
		assertEquals("Änderungen speichern?", ((javax.microedition.lcdui.StringItem) form.get(0)).getText());
		Phone.command("Ja");
		Phone.waitFor("the saved change", () -> AdClient.requests().size() == 5 && last().contains("<tf>Postleitzahl;10115</tf>"));
		Phone.waitFor("the ad again", () -> Phone.current() == ad);

		// Weiterempfehlen: too few digits is an input error, 9 digits go to t
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		for (char digit : "123".toCharArray()) Phone.press(digit);
		Phone.command("Senden");
		assertEquals("Fehlerhafte Eingabe", AdClient.field(ad, "message"));
		for (char digit : "456789".toCharArray()) Phone.press(digit);
		Phone.command("Senden");
		Phone.waitFor("the number", () -> AdClient.requests().size() == 6);
		assertTrue(last(), last().startsWith("t <i>I1</i><gi>RUSK1</gi><nr>123456789</nr>"));

		// Über: the about text, OK returns to the ad's menu; Back and OK return to the game
		Phone.command("Zurück");
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the about text", () -> Phone.current() instanceof QuizCanvas && Phone.current() != ad);
		assertTrue(AdClient.text((QuizCanvas) Phone.current()).contains("Werbung finanziert"));
		Phone.command("OK");
		Phone.waitFor("the ad again", () -> Phone.current() == ad);

		// a post that fails keeps the change in the form, with the error; OK then posts it
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		ProfileForm edited = AdClient.profile();
		((TextField) edited.get(2)).setString("10117");
		AdClient.stop();
		Phone.command("OK");
		Phone.waitFor("the error", () -> Phone.current() == edited && "Datenübertragungsfehler".equals(edited.getTitle()));
		assertEquals("10117", ((TextField) edited.get(2)).getString());
		AdClient.server();
		Phone.command("OK");
		Phone.waitFor("the post", () -> AdClient.requests().size() == 1 && last().contains("<tf>Postleitzahl;10117</tf>"));
		Phone.waitFor("the ad again", () -> Phone.current() == ad);
		Phone.command("Zurück");
		Phone.command("OK");
		Phone.screen(unnamed.GameCanvas.class);
		// the ad, its recommend screen and the about text left no refresh timer running
		Phone.waitFor("the ad's timers to end", () -> AdClient.timers() <= timers);
		AdClient.stop();
	}

	static String last() throws Exception {
		java.util.List<String> requests = AdClient.requests();
		return requests.get(requests.size() - 1);
	}
}
