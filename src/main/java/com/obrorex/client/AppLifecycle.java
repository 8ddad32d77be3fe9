/*
 * Declares the destroyApp callback that the midlets passed to MidletRegistry implement.
 */
package com.obrorex.client;

import javax.microedition.midlet.MIDletStateChangeException;

public interface AppLifecycle {
	void destroyApp(boolean arg0) throws MIDletStateChangeException;
}
