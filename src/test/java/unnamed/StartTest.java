/*
 * Starts the app and checks that its first screen, a List, holds the seven expected start entries
 * in order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {
	@Test
	public void startShowsTheMobileRatedStartList() throws Exception {
		Phone.start();
		List list = Phone.screen(List.class);
		String[] expected = {"Play Game", "Rate It [link]", "Tell-A-Friend", "More Free Games",
				"Cool Stuff [link]", "Latest Version? [link]", "Exit"};
		// Checking the size first makes a missing or extra entry fail before any item is compared.
		assertEquals(expected.length, list.size());
		for (int i = 0; i < expected.length; i++) assertEquals(expected[i], list.getString(i));
	}
}
