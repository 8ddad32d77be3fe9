/*
 * Drives Tell-A-Friend by e-mail from the start menu. An empty form is refused, while a filled one
 * shows an alert and records one message ending in the link with both addresses and the kuid.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Tell-A-Friend by e-mail. */
public class TellAFriendEmailTest {
	@Test
	public void emailNeedsATo() throws Exception {
		Phone.start();
		Phone.choose("Tell-A-Friend");
		Phone.choose("Send Email");
		Form form = Phone.screen(Form.class);
		// With both fields still empty, OK leaves the same form on screen.
		Phone.command("OK");
		assertSame(form, Phone.current());
		((TextField) form.get(0)).setString("friend@example.org");
		((TextField) form.get(1)).setString("me@example.org");
		Phone.command("OK");
		assertEquals("Sending email!", Phone.screen(Alert.class).getString());
		Phone.waitFor("the link", () -> Phone.messages.size() == 1);
		assertTrue(Phone.messages.get(0).endsWith("/wap/email.html?to=friend@example.org&from=me@example.org&referrer_inst_id=0&kuid=" + Phone.kuid()));
	}
}
