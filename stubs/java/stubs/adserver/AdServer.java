/*
 * Stand-in for the ad server that com.obrorex.client talks to (an ad service is not rebuilt here).
 * A small HTTP server on localhost that speaks the client's protocol: request bodies come encoded
 * with the client's key cipher and base conversion, and replies that the client decodes are
 * encoded the same way. Paths beside the one in key.txt:
 *   pa  the periodic request: an install id and the property keys wanted on first contact,
 *       then the next message of the inventory file (plain ads and a quiz)
 *   pr  the profile form: a bare <i> request gets the stored form, a filled one is stored
 *   ir  quiz answers, t  recommended numbers: logged
 * Every decoded request is printed. Usage: AdServer PORT [INVENTORY [PROFILE]]
 */
package stubs.adserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AdServer {
	static final String ALPHABET = "1234567890abcdefghijklmnopqrstuvwxyzäöüßABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÜ .,-!?{}[]&%$§()/=_:;#*+~'€@<>|^°\r\n\t\"";
	static final String KEY = "VQ324fgid";
	static final String WANTED_KEYS = "microedition.platform,microedition.profiles;MIDlet-Name,MIDlet-Version";

	final List<String> messages;
	final String blankProfile;
	final Map<String, String> profiles = new HashMap<>();
	final List<String> log = new ArrayList<>();
	int installs;
	int nextMessage;
	HttpServer http;

	AdServer(List<String> messages, String blankProfile) {
		this.messages = messages;
		this.blankProfile = blankProfile;
	}

	public static void main(String[] args) throws IOException {
		String inventory = args.length > 1 ? args[1] : "stubs/ads.txt";
		String profile = args.length > 2 ? args[2] : "stubs/profile.txt";
		open(Integer.parseInt(args[0]), inventory, profile);
		System.out.println("ad server stand-in on http://localhost:" + args[0] + "/02/");
	}

	/** Serves the inventory file's messages and the blank profile form of the profile file on the port. */
	public static AdServer open(int port, String inventory, String profile) throws IOException {
		AdServer server = new AdServer(readInventory(inventory), new String(Files.readAllBytes(Paths.get(profile)), StandardCharsets.UTF_8).trim());
		server.start(port);
		return server;
	}

	/** The inventory: messages separated by lines holding only %%. */
	static List<String> readInventory(String file) throws IOException {
		List<String> messages = new ArrayList<>();
		for (String message : new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).split("\n%%\n")) {
			if (!message.trim().isEmpty()) messages.add(message.trim());
		}
		return messages;
	}

	void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/02/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized List<String> requests() {
		return new ArrayList<>(log);
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/02/".length());
		String request = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
		String reply;
		synchronized (this) {
			log.add(path + " " + request);
			System.out.println("ad server: " + path + " " + request);
			reply = answer(path, request);
		}
		byte[] body = reply.getBytes(StandardCharsets.ISO_8859_1);
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	String answer(String path, String request) {
		String id = tag(request, "i");
		if (path.equals("pa")) {
			StringBuilder reply = new StringBuilder();
			if (id == null) {
				reply.append("<i>I").append(++installs).append("</i><ei>").append(WANTED_KEYS).append("</ei>");
			}
			reply.append("<w>").append(messages.get(nextMessage++ % messages.size())).append("</w>");
			return encode(reply.toString());
		}
		if (path.equals("pr")) {
			String stored = profiles.getOrDefault(id, blankProfile);
			if (request.equals("<i>" + id + "</i>")) return encode(stored);
			profiles.put(id, merge(stored, request));
		}
		return "";
	}

	/** Puts the values of a posted profile (tf label;value, ex label;index, ml label;i;j, da label;Y-M-D) into the stored form. */
	static String merge(String form, String posted) {
		Matcher field = Pattern.compile("<(tf|ex|ml|da)>([^;<]*);?([^<]*)</\\1>").matcher(posted);
		while (field.find()) {
			String kind = field.group(1), label = field.group(2), value = field.group(3);
			Matcher stored = Pattern.compile("<" + kind + ">" + Pattern.quote(label) + ";([^<]*)</" + kind + ">").matcher(form);
			if (!stored.find()) continue;
			String[] parts = stored.group(1).split(";", -1);
			if (kind.equals("tf")) {
				parts[0] = value;
			} else if (kind.equals("ex")) {
				parts[parts.length - 1] = value.equals("-1") ? "" : value;
			} else if (kind.equals("ml")) {
				parts[parts.length - 1] = value.replace(';', ',');
			} else {
				String[] date = value.split("-");
				parts = new String[] {date[0], String.valueOf(Integer.parseInt(date[1]) - 1), date[2]};
			}
			String body = label + ";" + String.join(";", parts);
			form = form.substring(0, stored.start()) + "<" + kind + ">" + body + "</" + kind + ">" + form.substring(stored.end());
		}
		return form;
	}

	static String tag(String text, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(text);
		return m.find() ? m.group(1) : null;
	}

	/** The protocol's encoding: the key shift over the alphabet, then the text read as a number in base 256. */
	public static String encode(String text) {
		return convertBase(shift(text, 1), ALPHABET, bytes());
	}

	public static String decode(String body) {
		return shift(convertBase(body, bytes(), ALPHABET), -1);
	}

	static String bytes() {
		StringBuilder all = new StringBuilder();
		for (char c = 0; c < 256; c++) all.append(c);
		return all.toString();
	}

	/** Moves each alphabet character by the alphabet index of the matching key character; others are dropped. */
	static String shift(String text, int direction) {
		StringBuilder out = new StringBuilder();
		int n = ALPHABET.length(), k = 0;
		for (char c : text.toCharArray()) {
			int index = ALPHABET.indexOf(c);
			if (index < 0) continue;
			int by = ALPHABET.indexOf(KEY.charAt(k++ % KEY.length()));
			out.append(ALPHABET.charAt(((index + direction * by) % n + n) % n));
		}
		return out.toString();
	}

	/** Reads text as digits of fromDigits' base and writes the number with toDigits. */
	static String convertBase(String text, String fromDigits, String toDigits) {
		int from = fromDigits.length(), to = toDigits.length();
		int[] digits = new int[text.length()];
		for (int i = 0; i < digits.length; i++) digits[i] = fromDigits.indexOf(text.charAt(i));
		int length = digits.length;
		StringBuilder out = new StringBuilder();
		do {
			int remainder = 0, kept = 0;
			for (int i = 0; i < length; i++) {
				remainder = remainder * from + digits[i];
				if (remainder >= to) {
					digits[kept++] = remainder / to;
					remainder %= to;
				} else if (kept > 0) {
					digits[kept++] = 0;
				}
			}
			length = kept;
			out.insert(0, toDigits.charAt(remainder));
		} while (length != 0);
		return out.toString();
	}
}
