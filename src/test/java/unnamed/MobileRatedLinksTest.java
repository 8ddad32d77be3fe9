/*
 * Checks that four MobileRated link entries, the last one inside More Games, each hand a URL to
 * platformRequest. MicroEmulator reports the URL as a message, which Phone collects.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** The link entries hand their URL, with product, instance and kuid, to platformRequest. */
public class MobileRatedLinksTest {
	@Test
	public void linksGoToPlatformRequest() throws Exception {
		Phone.start();
		String kuid = Phone.kuid();
		// The kuid comes from store kal_mr2, after its termination flag: digits, one or two
		// dashes, then digits.
		assertTrue(kuid, kuid.matches("\\d+--?\\d+"));
		Phone.choose("Rate It");
		Phone.choose("Cool Stuff");
		Phone.choose("Latest Version?");
		Phone.choose("More Free Games");
		Phone.screen(List.class, "MORE GAMES");
		Phone.choose("Search");
		Phone.choose("Back");
		Phone.screen(List.class, "MobileRated");
		// The messages are polled until all four URLs have been reported.
		Phone.waitFor("four links", () -> Phone.messages.size() == 4);
		String base = "MIDlet requests that the device handle the following URL: http://www.mobilerated.com";
		assertTrue(Phone.messages.contains(base + "/wap/review_edit.html?product_id=0&instance_id=0"));
		assertTrue(Phone.messages.contains(base + "/wap/other.html?referrer_inst_id=0&kuid=" + kuid));
		assertTrue(Phone.messages.contains(base + "/wapdir/Application/0/?src=check_latest&referrer_inst_id=0&kuid=" + kuid));
		assertTrue(Phone.messages.contains(base + "/wap/index.html?gnor=&referrer_inst_id=0&kuid=" + kuid));
	}
}
