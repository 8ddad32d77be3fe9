package com.obrorex.client;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Phone;

/** Play Game launches the ad client for the MIDlet and shows the game canvas. */
public class PlayGameTest {
	@Test
	public void playGameLaunchesTheAdClientAndTheCanvas() throws Exception {
		Phone.start();
		assertTrue(MidletRegistry.controllers.isEmpty());
		Phone.choose("Play Game");
		Phone.screen(unnamed.GameCanvas.class);
		assertNotNull(MidletRegistry.controllers.get(MIDletBridge.getCurrentMIDlet()));
	}
}
