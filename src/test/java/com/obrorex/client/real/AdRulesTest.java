package com.obrorex.client.real;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Phone;

/** The rules the ad client rests on: tags, segments and their layout, profile fields. */
public class AdRulesTest {
	@BeforeClass
	public static void phone() {
		Phone.start(); // fonts and forms need the phone
	}

	@Test
	public void tagsSegmentsAndLayout() throws Exception {
		assertEquals("I7", ConnectionManager.extractTag("<w>x</w><i>I7</i>", "</i>"));
		assertNull("an empty tag", ConnectionManager.extractTag("<i></i>", "</i>"));
		assertNull("a missing tag", ConnectionManager.extractTag("<w>x</w>", "</i>"));
		assertEquals(Arrays.asList("a", "", "c", ""), Arrays.asList(ConnectionManager.splitOn("a;;c;", ';')));

		String message = "<g>Kino</g>\n\nDiese Woche <b>die Hälfte</b> für alle.<hg>v2</hg>";
		assertEquals(2, ConnectionManager.headerVersion(message));
		Vector<?> segments = ConnectionManager.parseSegments(message);
		assertEquals(Arrays.asList(ConnectionManager.largeBoldFont, "Kino", ConnectionManager.plainFont, "\n\nDiese Woche ",
				ConnectionManager.boldFont, "die Hälfte", ConnectionManager.plainFont, " für alle."), segments);

		// pieces of four (font, text, x, y): each fits the width, rows go down, the text stays in order
		int width = ConnectionManager.plainFont.stringWidth("Diese Woche die");
		Vector<?> lines = ConnectionManager.layoutLines(segments, width, 0, 0, false);
		StringBuilder words = new StringBuilder();
		int lastY = -1;
		for (int i = 0; i < lines.size(); i += 4) {
			String text = (String) lines.get(i + 1);
			int x = (Integer) lines.get(i + 2), y = (Integer) lines.get(i + 3);
			assertTrue(text + " fits", x + ((Font) lines.get(i)).stringWidth(text) <= width);
			assertTrue(y >= lastY);
			lastY = y;
			words.append(text).append(' ');
		}
		assertEquals("KinoDieseWochedieHälftefüralle.", words.toString().replaceAll("\\s+", ""));
		assertTrue("wrapped into several rows", lastY > (Integer) lines.get(3) + 2 * ConnectionManager.plainFont.getHeight());
	}

	@Test
	public void profileFieldsStopAtAnUnknownTag() {
		Vector<?> fields = ProfileForm.parseFields("<te>Hallo</te><tf>PLZ;;5;NUM</tf><xx>?</xx><da>Tag;</da>");
		assertEquals(Arrays.asList(0, "Hallo", 1, "PLZ;;5;NUM"), fields);
		// a quiz item among the fields is passed over; the fields after it still show
		ProfileForm form = new ProfileForm(null, MIDletBridge.getCurrentMIDlet(), "<te>Hallo</te><ia>0;1;1;Danke</ia><tf>PLZ;;5;NUM</tf>", 1, null);
		form.run();
		assertEquals("PLZ", form.get(1).getLabel());
	}
}
