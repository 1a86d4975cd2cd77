/*
 * Stand-in for the maker's remote-signing client library com.tordafen.provider.raw (not available).
 */
package com.tordafen.provider.raw;

import com.tordafen.commons.cert.DigestUtils;
import com.tordafen.commons.utils.LPLogger;
import com.tordafen.fileutils.codecs.BinaryCodecs;
import com.tordafen.provider.raw.keystore.WSPrivateKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

/**
 * Provider of a SHA256withRSA signature made by a remote raw-signing service. Signing posts a form with the key's id
 * ({@code key}, the lower-case hex SHA-1 of its certificate), its {@code password} and the Base64 {@code data} to the
 * endpoint; the service answers the Base64 signature as plain text. Verifying is not offered: use the certificate's public key.
 */
public class LPRawProvider extends Provider {

	private static final long serialVersionUID = 1L;

	private static final LPLogger logger = LPLogger.getLogger(LPRawProvider.class);

	private final transient WSRawProviderParameters parameters;

	public LPRawProvider(WSRawProviderParameters parameters) {
		super("LPRaw", "1.0", "Remote raw signing");
		this.parameters = parameters;
		putService(new Service(this, "Signature", "SHA256withRSA", RawSignature.class.getName(), null, null) {
			@Override
			public Object newInstance(Object constructorParameter) {
				return new RawSignature();
			}
		});
	}

	/**
	 * Posts the signing request and returns the signature that the service answers.
	 */
	byte[] sign(WSPrivateKey key, byte[] data) throws IOException, GeneralSecurityException {
		String form = "key=" + DigestUtils.digestCertificateSHA1(key.getCertificate()) + "&password="
				+ URLEncoder.encode(new String(key.getPassword()), StandardCharsets.UTF_8) + "&data="
				+ URLEncoder.encode(BinaryCodecs.BASE64.encode(data), StandardCharsets.UTF_8);
		HttpURLConnection connection = (HttpURLConnection) new URL(parameters.getEndpoint()).openConnection(parameters.getProxyResolver().resolve());
		try {
			connection.setConnectTimeout(parameters.getConnectionTimeout());
			connection.setReadTimeout(parameters.getReadTimeout());
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("The raw-signing service at " + parameters.getEndpoint() + " refused to sign: HTTP " + status);
			}
			try (InputStream in = connection.getInputStream()) {
				return BinaryCodecs.BASE64.decode(new String(in.readAllBytes(), StandardCharsets.US_ASCII));
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The signature engine: gathers the data and has the service sign it.
	 */
	private final class RawSignature extends SignatureSpi {

		private final ByteArrayOutputStream data = new ByteArrayOutputStream();
		private WSPrivateKey key;

		@Override
		protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
			if (!(privateKey instanceof WSPrivateKey)) {
				throw new InvalidKeyException("Not a WSPrivateKey: " + privateKey);
			}
			key = (WSPrivateKey) privateKey;
			data.reset();
		}

		@Override
		protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
			throw new InvalidKeyException("The remote provider only signs");
		}

		@Override
		protected void engineUpdate(byte b) {
			data.write(b);
		}

		@Override
		protected void engineUpdate(byte[] b, int off, int len) {
			data.write(b, off, len);
		}

		@Override
		protected byte[] engineSign() throws SignatureException {
			try {
				return sign(key, data.toByteArray());
			} catch (IOException | GeneralSecurityException e) {
				logger.warn("Remote signing failed: " + e.getMessage());
				throw new SignatureException(e.getMessage(), e);
			} finally {
				data.reset();
			}
		}

		@Override
		protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
			throw new SignatureException("The remote provider only signs");
		}

		@Override
		@Deprecated
		protected void engineSetParameter(String param, Object value) {
			throw new InvalidParameterException("No parameters");
		}

		@Override
		@Deprecated
		protected Object engineGetParameter(String param) {
			throw new InvalidParameterException("No parameters");
		}
	}
}
