/*
 * Stand-in for the remote raw-signing service that com.tordafen.provider.raw talks to (a host these machines don't have):
 * a small HTTP server on the loopback that signs with the keys of a PKCS#12 file.
 */
package com.tordafen.provider.raw.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tordafen.commons.cert.DigestUtils;
import com.tordafen.commons.utils.LPLogger;
import com.tordafen.fileutils.codecs.BinaryCodecs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers a POST form with {@code key} (the lower-case hex SHA-1 of the key's certificate), {@code password} and Base64
 * {@code data} with the Base64 SHA256withRSA signature of the data, as plain text. Each key's password is the file's
 * password; a wrong password gets 403, an unknown key 404, anything else 400 or 405.
 */
public class RawSigningServer {

	private static final LPLogger logger = LPLogger.getLogger(RawSigningServer.class);

	private final Map<String, PrivateKey> keys = new HashMap<String, PrivateKey>();
	private final byte[] password;
	private final HttpServer server;

	/**
	 * Loads the keys of the file and starts serving on 127.0.0.1 at the port (0: a free one, see {@link #getPort()}).
	 */
	public RawSigningServer(int port, File pkcs12, char[] password) throws IOException {
		this.password = new String(password).getBytes(StandardCharsets.UTF_8);
		try (InputStream in = new FileInputStream(pkcs12)) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, password);
			for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements();) {
				String alias = aliases.nextElement();
				if (store.isKeyEntry(alias)) {
					keys.put(DigestUtils.digestCertificateSHA1(store.getCertificate(alias)), (PrivateKey) store.getKey(alias, password));
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IOException(e.getMessage(), e);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		logger.info("Raw-signing service on http://127.0.0.1:" + getPort() + "/ with " + keys.size() + " keys");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status;
		byte[] body = new byte[0];
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				status = HttpURLConnection.HTTP_BAD_METHOD;
			} else {
				Map<String, String> form = new HashMap<String, String>();
				for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
					int index = pair.indexOf('=');
					if (index > 0) {
						form.put(pair.substring(0, index), URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
					}
				}
				String given = form.get("password");
				PrivateKey key = keys.get(form.get("key"));
				if (given == null || form.get("data") == null) {
					status = HttpURLConnection.HTTP_BAD_REQUEST;
				} else if (key == null) {
					status = HttpURLConnection.HTTP_NOT_FOUND;
				} else if (!MessageDigest.isEqual(password, given.getBytes(StandardCharsets.UTF_8))) {
					status = HttpURLConnection.HTTP_FORBIDDEN;
				} else {
					Signature signature = Signature.getInstance("SHA256withRSA");
					signature.initSign(key);
					signature.update(BinaryCodecs.BASE64.decode(form.get("data")));
					body = BinaryCodecs.BASE64.encode(signature.sign()).getBytes(StandardCharsets.US_ASCII);
					status = HttpURLConnection.HTTP_OK;
				}
			}
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			logger.warn("Bad signing request: " + e.getMessage());
			status = HttpURLConnection.HTTP_BAD_REQUEST;
		}
		logger.debug("Signing request: HTTP " + status);
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
		exchange.close();
	}

	/**
	 * Starts the service: {@code RawSigningServer <port> <pkcs12 file> <password>}; it runs until the process ends.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length != 3) {
			System.err.println("Usage: RawSigningServer <port> <pkcs12 file> <password>");
			System.exit(2);
		}
		RawSigningServer server = new RawSigningServer(Integer.parseInt(args[0]), new File(args[1]), args[2].toCharArray());
		System.out.println("Raw-signing service on http://127.0.0.1:" + server.getPort() + "/");
	}
}
