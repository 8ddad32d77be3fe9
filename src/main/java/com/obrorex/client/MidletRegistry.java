/*
 * Keeps one ConnectionManager per launched midlet, keyed by the midlet object itself, so
 * showCanvas reaches the manager that launch created; showCanvas needs an earlier launch for the
 * same midlet, or the lookup returns null.
 */
package com.obrorex.client;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.RUSK;

public class MidletRegistry {
	static Hashtable controllers = new Hashtable();

	public final static void launch(AppLifecycle midlet) {
		// The midlet must also be a MIDlet subclass, or this cast fails.
		com.obrorex.client.real.ConnectionManager m = new com.obrorex.client.real.ConnectionManager((javax.microedition.midlet.MIDlet) midlet);
		controllers.put(midlet, m);
		m.start();
	}
	
	public static void showCanvas(Canvas c, AppLifecycle m) {
		((com.obrorex.client.real.ConnectionManager) controllers.get(m)).attachCanvas(c);
	}
	
	/**
	 * m must be a RUSK instance for this cast to succeed.
	 */
	public static void destroyMidlet(MIDlet m, boolean h) throws MIDletStateChangeException {
		((RUSK) m).destroyApp2(false);
	}

}
