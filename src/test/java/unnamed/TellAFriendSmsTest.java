/*
 * Drives Tell-A-Friend by SMS twice from the start menu: a number writes one line holding the link
 * and kuid to the outbox file, and an empty number ends in a not-sent alert.
 */
package unnamed;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Tell-A-Friend by SMS. */
public class TellAFriendSmsTest {
	@Test
	public void smsGoesToTheOutbox() throws Exception {
		Path outbox = Paths.get("target/test-outbox.txt");
		// The SMS connection appends to this file, so a leftover line would break the exact
		// comparison below.
		Files.deleteIfExists(outbox);
		System.setProperty("sms.outbox", outbox.toString());
		Phone.start();
		String kuid = Phone.kuid();
		Phone.choose("Tell-A-Friend");
		Phone.choose("Send SMS");
		Phone.screen(TextBox.class).setString("5551234");
		Phone.command("OK");
		Alert alert = Phone.screen(Alert.class);
		assertEquals("SMS sent!", alert.getString());
		assertEquals("SMS to sms://5551234: http://www.mobilerated.com/wapdir/Application/0/?src=sms_friend&referrer_inst_id=0&kuid="
				+ kuid + "\n", new String(Files.readAllBytes(outbox), "UTF-8"));
		// an empty number: the stand-in refuses, the alert says not sent
		Phone.display().commandAction(Alert.DISMISS_COMMAND, alert);
		// Dismissing the alert returns to the start List titled MobileRated before the menu is
		// walked again.
		Phone.screen(List.class, "MobileRated");
		Phone.choose("Tell-A-Friend");
		Phone.choose("Send SMS");
		Phone.screen(TextBox.class);
		Phone.command("OK");
		assertTrue(Phone.screen(Alert.class).getString().startsWith("SMS not sent."));
	}
}
