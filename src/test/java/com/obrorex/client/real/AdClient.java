package com.obrorex.client.real;

import com.obrorex.client.MidletRegistry;

import unnamed.Phone;

/** Test helper: the ad server stand-in on the test key.txt's port, and the game handing back its canvas. */
final class AdClient {
	static Object server;

	/** Starts the stand-in (built into target/stubs, so reached by name) on the test key.txt's port. */
	static void server() throws Exception {
		server = Class.forName("stubs.adserver.AdServer").getMethod("open", int.class, String.class, String.class)
				.invoke(null, 18765, "stubs/ads.txt", "stubs/profile.txt");
	}

	/** The decoded requests the stand-in has had, as "path body". */
	@SuppressWarnings("unchecked")
	static java.util.List<String> requests() throws Exception {
		return (java.util.List<String>) server.getClass().getMethod("requests").invoke(server);
	}

	static void stop() throws Exception {
		server.getClass().getMethod("stop").invoke(server);
	}

	/** What the game does at game over: hands the canvas back to the ad client. */
	static void gameOver() throws Exception {
		Thread.sleep(250); // past the test key.txt's delay
		MidletRegistry.showCanvas(unnamed.Phone.gameCanvas(), unnamed.Phone.midlet());
	}

	/** Waits for the ad client's screen of that kind (2 text, 5 quiz) with OK ready. */
	static QuizCanvas ready(final int kind) throws Exception {
		Phone.waitFor("ad screen " + kind, () -> Phone.current() instanceof QuizCanvas
				&& (Integer) field(Phone.current(), "screen") == kind && (Boolean) field(Phone.current(), "ready"));
		return (QuizCanvas) Phone.current();
	}

	/** Waits for the profile form with its data. */
	static ProfileForm profile() throws Exception {
		Phone.waitFor("the profile", () -> Phone.current() instanceof ProfileForm
				&& field(Phone.current(), "originalData") != null);
		return (ProfileForm) Phone.current();
	}

	/** The live threads of java.util.Timer, such as the screens' refresh timers. */
	static long timers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	static Object field(Object of, String name) throws Exception {
		java.lang.reflect.Field field = of.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(of);
	}

	/** The laid-out text of the screen ("" before the layout). */
	static String text(QuizCanvas screen) throws Exception {
		StringBuilder text = new StringBuilder();
		java.util.Vector<?> lines = (java.util.Vector<?>) field(screen, "lines");
		if (lines != null) for (Object piece : lines) if (piece instanceof String) text.append(piece).append(' ');
		return text.toString().replaceAll("\\s+", " ");
	}
}
