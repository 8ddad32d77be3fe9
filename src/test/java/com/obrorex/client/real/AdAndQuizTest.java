package com.obrorex.client.real;

import static org.junit.Assert.*;

import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.Phone;

/**
 * After the game's game over, the ad from the server, OK back to the game; then a
 * quiz, its answers, the server's recommend text and profile form, back to the game.
 */
public class AdAndQuizTest {
	@Test
	public void adThenQuiz() throws Exception {
		AdClient.server();
		Phone.loseLastLife();
		QuizCanvas ad = AdClient.ready(2);
		assertTrue(AdClient.text(ad), AdClient.text(ad).contains("Pizza-Abend"));
		List<String> requests = AdClient.requests();
		assertEquals(1, requests.size());
		assertTrue(requests.get(0), requests.get(0).matches("pa <di>1001</di><gi>RUSK1</gi><t>0</t><js>[^<]*</js><pf>.*</pf>"));
		// the install id and the wanted keys are kept in the store obrorex
		RecordStore store = RecordStore.openRecordStore("obrorex", false);
		java.io.DataInputStream state = new java.io.DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(store.getNextRecordID() - 1)));
		store.closeRecordStore();
		assertEquals("I1", state.readUTF());
		assertEquals(2, state.read());
		Phone.command("OK");
		Phone.screen(unnamed.GameCanvas.class);
		long timers = AdClient.timers();

		// the next round brings the quiz; keys 1-9 choose, fire answers, answers go to ir
		AdClient.gameOver();
		QuizCanvas quiz = AdClient.ready(5);
		assertTrue(AdClient.requests().get(1), AdClient.requests().get(1).matches(
				"pa <i>I1</i><gi>RUSK1</gi><t>\\d+</t><js>[^<]*</js><pf>.*</pf><ei>([^\n]*\n){4}</ei>"));
		assertTrue(AdClient.text(quiz), AdClient.text(quiz).contains("Wie oft spielst Du"));
		Phone.press(Canvas.KEY_NUM2);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the second question", () -> AdClient.text(quiz).contains("Welche Spiele"));
		Phone.press(Phone.FIRE); // before it is ready: no answer
		AdClient.ready(5);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the last item", () -> AdClient.text(quiz).contains("Danke"));
		AdClient.ready(5);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the answers", () -> AdClient.requests().size() == 3);
		assertEquals("ir <i>I1</i><ia>0:1;1:2</ia>", AdClient.requests().get(2));
		// then the quiz's <tl> text on the recommend screen, a number sent to t
		Phone.waitFor("the recommend screen", () -> (Integer) AdClient.field(quiz, "screen") == 4);
		String recommend = AdClient.field(quiz, "recommendLines").toString();
		assertTrue(recommend, recommend.contains("Freund") && recommend.contains("gratis"));
		for (char digit : "0171234567".toCharArray()) Phone.press(digit);
		Phone.command("Senden");
		Phone.waitFor("the number", () -> AdClient.requests().size() == 4);
		assertTrue(AdClient.requests().get(3), AdClient.requests().get(3).startsWith("t <i>I1</i><gi>RUSK1</gi><nr>0171234567</nr>"));
		// then the quiz's <pq> form (Back comes in on the phone's event thread, as from a key),
		// which still takes keys; OK posts it to pr and ends in the game
		Phone.display().getDisplay().callSerially(() -> {
			try {
				Phone.command("Zurück");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		ProfileForm form = AdClient.profile();
		Phone.press(Phone.DOWN);
		assertEquals("Postleitzahl", form.get(1).getLabel());
		((TextField) form.get(1)).setString("10115");
		Phone.command("OK");
		Phone.waitFor("the post", () -> AdClient.requests().size() == 5);
		assertEquals("pr <i>I1</i><tf>Postleitzahl;10115</tf><ml>Interessen</ml>", AdClient.requests().get(4));
		Phone.screen(unnamed.GameCanvas.class);
		// the quiz left no refresh timer running
		Phone.waitFor("the quiz's timers to end", () -> AdClient.timers() <= timers);
		AdClient.stop();
	}
}
