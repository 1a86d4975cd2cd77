/*
 * Builds a private key handle, backed by a remote raw signing web service, for a given
 * certificate. Every overload ends in the byte-array variant with checkKey; the shorter ones
 * default to no PKCS#12 store and no key check, and the File variant first reads the whole file
 * into bytes. That variant sets up provider parameters from the endpoint, proxy and timeouts, and
 * optionally loads a PKCS#12 store. It then creates the WSPrivateKey, optionally checks it, and
 * returns it with a one-certificate chain under an alias equal to the certificate's SHA-1 digest.
 */
package com.tordafen.keystore.key.cluster;

import com.tordafen.commons.cert.DigestUtils;
import com.tordafen.commons.cert.PrivateKeyAndCertificates;
import com.tordafen.commons.net.ProxyResolving;
import com.tordafen.fileutils.FileUtilities;
import com.tordafen.provider.raw.LPRawProvider;
import com.tordafen.provider.raw.WSRawProviderParameters;
import com.tordafen.provider.raw.keystore.WSPrivateKey;
import com.tordafen.provider.raw.util.WSCheckKeyClient;

import java.io.File;
import java.net.Proxy;
import java.security.Provider;
import java.security.cert.Certificate;

public final class WSRawUtils {

	private WSRawUtils() {
		super();
	}

	public static PrivateKeyAndCertificates loadWSRawKey(Certificate certificate, String rawProviderEndpointAddress, Proxy proxy, int connectionTimeout, int readTimeout,
			char[] password) throws Exception {
		// The (byte[]) cast selects the byte-array overload, since a bare null would be ambiguous
		// with the File overload.
		return loadWSRawKey(certificate, rawProviderEndpointAddress, proxy, connectionTimeout, readTimeout, password, (byte[]) null, null, null, false);
	}

	public static PrivateKeyAndCertificates loadWSRawKey(Certificate certificate, String rawProviderEndpointAddress, Proxy proxy, int connectionTimeout, int readTimeout,
			char[] password, boolean checkKey) throws Exception {
		return loadWSRawKey(certificate, rawProviderEndpointAddress, proxy, connectionTimeout, readTimeout, password, (byte[]) null, null, null, checkKey);
	}

	public static PrivateKeyAndCertificates loadWSRawKey(Certificate certificate, String rawProviderEndpointAddress, Proxy proxy, int connectionTimeout, int readTimeout,
			char[] password, File pkcs12, char[] pkcs12Password, Provider pkcs12Provider) throws Exception {
		return loadWSRawKey(certificate, rawProviderEndpointAddress, proxy, connectionTimeout, readTimeout, password, pkcs12, pkcs12Password, pkcs12Provider, false);
	}

	public static PrivateKeyAndCertificates loadWSRawKey(Certificate certificate, String rawProviderEndpointAddress, Proxy proxy, int connectionTimeout, int readTimeout,
			char[] password, File pkcs12, char[] pkcs12Password, Provider pkcs12Provider, boolean checkKey) throws Exception {

		byte[] pkcs12StoreBytes = FileUtilities.readCompleteFile(pkcs12);
		return loadWSRawKey(certificate, rawProviderEndpointAddress, proxy, connectionTimeout, readTimeout, password, pkcs12StoreBytes, pkcs12Password, pkcs12Provider, checkKey);
	}

	public static PrivateKeyAndCertificates loadWSRawKey(Certificate certificate, String rawProviderEndpointAddress, Proxy proxy, int connectionTimeout, int readTimeout,
			char[] password, byte[] pkcs12, char[] pkcs12Password, Provider pkcs12Provider) throws Exception {
		return loadWSRawKey(certificate, rawProviderEndpointAddress, proxy, connectionTimeout, readTimeout, password, pkcs12, pkcs12Password, pkcs12Provider, false);
	}

	public static PrivateKeyAndCertificates loadWSRawKey(Certificate certificate, String rawProviderEndpointAddress, Proxy proxy, int connectionTimeout, int readTimeout,
			char[] password, byte[] pkcs12, char[] pkcs12Password, Provider pkcs12Provider, boolean checkKey) throws Exception {

		// The alias is the certificate's SHA-1 digest, the same value the MSCAPI loader compares
		// aliases against.
		String alias = DigestUtils.digestCertificateSHA1(certificate);

		WSRawProviderParameters params = new WSRawProviderParameters(rawProviderEndpointAddress);
		params.setProxyResolver(ProxyResolving.createFixed(proxy));
		params.setConnectionTimeout(connectionTimeout);
		params.setReadTimeout(readTimeout);

		LPRawProvider provider = new LPRawProvider(params);

		PrivateKeyAndCertificates pk = null;
		// When PKCS#12 bytes are supplied, pkcs12Provider must be non-null because its name is
		// read here; the loaded key and certificates are passed on to WSPrivateKey.
		if (pkcs12 != null) {
			pk = PKCS12Utils.loadPKCS12File(pkcs12, pkcs12Password, pkcs12Provider.getName());
		}
		WSPrivateKey privateKey = new WSPrivateKey(certificate, password, provider, pk);

		// With checkKey set, the key is checked through WSCheckKeyClient before returning, and any
		// exception from the check reaches the caller.
		if (checkKey) {
			WSCheckKeyClient wsCheckKeyClient = new WSCheckKeyClient(privateKey, pkcs12Provider);
			wsCheckKeyClient.check();
		}

		// The returned chain holds only the given certificate, not any chain loaded from the
		// PKCS#12 store.
		return new PrivateKeyAndCertificates(privateKey, new Certificate[] { certificate }, provider, alias);
	}

}
