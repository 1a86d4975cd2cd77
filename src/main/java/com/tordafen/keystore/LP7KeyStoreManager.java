package com.tordafen.keystore;

import com.tordafen.commons.cert.PrivateKeyAndCertificates;
import com.tordafen.keystore.decorator.LP7CertificateDecorator;
import com.tordafen.keystore.key.LP7Key;
import com.tordafen.pkcs11.session.login.PINProvider;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * The manager for file keystore. Any method that requires or returns a temporary
 * directory will receive an LP7Handler object whereas any method that requires
 * or returns a key or a store will return or expect the real object like all
 * methods that expect user input such as passwords, strings, etc.
 */
public interface LP7KeyStoreManager {
	
	/**
	 * Returns the temporary directory associated with the default personal store.
	 * 
	 * @return the personal temporary directory
	 */
	public LP7Handler getStoreDefaultDirectory();

	/**
	 * Returns the reserved system directory.
	 * 
	 * @return the system temporary directory
	 */
	public LP7Handler getSystemDirectory();

	/**
	 * Creates (if it doesn't exist) and returns a directory under the specified
	 * directory.
	 * 
	 * @param systemDirectory
	 *            to search
	 * @return the specific temporary directory
	 */
	public LP7Handler getDirectory(File systemDirectory);

	/**
	 * Retrieves all stores contained within the personal directory.
	 * 
	 * @param handler
	 *            The handler associated with this store
	 * @return the personal stores
	 */
	public List<LP7Handler> getPersonalStores(LP7Handler handler);

	/**
	 * Retrieves all stores contained within the provided trust directory.
	 * 
	 * @param handler
	 *            The handler associated with this store (eg. System directory)
	 * @return the trust stores
	 */
	public List<LP7Handler> getTrustStores(LP7Handler handler);

	/**
	 * Retrieves all stores contained within the virtual directory.
	 * 
	 * @param handler
	 *            where to search for this store
	 * 
	 * @return the virtual stores
	 */
	public List<LP7Handler> getVirtualStores(LP7Handler handler);

	/**
	 * Creates a personal LP keystore at the specified location.
	 * 
	 * @param locationDirectory
	 *            to search
	 * @param storeAlias
	 *            of the new store to create
	 * @return the personal store at the specified location
	 */
	public LP7Handler createPersonalStore(LP7Handler locationDirectory, String storeAlias);

	/**
	 * Creates a trust LP keystore at the specified location.
	 * 
	 * @param locationDirectory
	 *            to search
	 * @param storeAlias
	 *            of the new trust store to create
	 * @return the trust store at the specified location
	 */
	public LP7Handler createTrustStore(LP7Handler locationDirectory, String storeAlias);

	/**
	 * Creates a virtual keystore containing an aggregation of the provided keys.
	 * 
	 * @param locationDirectory
	 *            to search
	 * @param storeAlias
	 *            of the new virtual store to create
	 * @return the newly created virtual store
	 */
	public LP7Handler createVirtualStore(LP7Handler locationDirectory, String storeAlias);

	/**
	 * Retrieves the personal store specified by the location and alias.
	 * 
	 * @param locationDirectory
	 *            to search
	 * @param storeAlias
	 *            of the personal store to retrieve
	 * @return the personal store that was requested
	 */
	public LP7Handler getPersonalStore(LP7Handler locationDirectory, String storeAlias);

	/**
	 * Retrieves the trust store specified by the location and alias.
	 * 
	 * @param locationDirectory
	 *            to search
	 * @param storeAlias
	 *            of the trust store to retrieve
	 * @return the trust store that was requested
	 */
	public LP7Handler getTrustStore(LP7Handler locationDirectory, String storeAlias);

	/**
	 * Retrieves the virtual store specified by the location and alias.
	 * 
	 * @param locationDirectory
	 *            to search
	 * @param storeAlias
	 *            of the virtual store to retrieve
	 * @return the virtual store that was requested
	 */
	public LP7Handler getVirtualStore(LP7Handler locationDirectory, String storeAlias);

	/**
	 * Retrieves all available trust certificates.
	 * 
	 * @param handler
	 *            to search for the trust certificates
	 * @return an array of Trust certificates.
	 */
	public X509Certificate[] getAllTrustCertificate(LP7Handler handler);

	/**
	 * Returns an unsorted list of all keys contained in the store.
	 * 
	 * @param locationDirectory
	 *            to search
	 * @return a list of LP7Key objects
	 */
	public List<LP7Key> getKeys(LP7Handler locationDirectory);

	/**
	 * Returns a specific key based on its alias contained in the store.
	 * 
	 * @param locationDirectory
	 *            to search
	 * @param keyAlias
	 *            of the key to retrieve
	 * @return the key requested
	 */
	public LP7Key getKey(LP7Handler locationDirectory, String keyAlias);

	/**
	 * Removes a specific key based on its alias contained in the store.
	 * 
	 * @param locationDirectory
	 *            to search
	 * @param keyAlias
	 *            of the key to remove
	 */
	public void removeKey(LP7Handler locationDirectory, String keyAlias);

	/**
	 * Creates a key with the specified decorator.
	 * 
	 * @param locationDirectory
	 *            to store
	 * @param keyAlias
	 *            of the new key
	 * @param decorator
	 *            to associate to this key
	 * @return the key that was created
	 * @throws IOException
	 *             if a fatal exception occurred
	 */
	public LP7Key storeDecorator(LP7Handler locationDirectory, String keyAlias, LP7CertificateDecorator decorator) throws IOException;

	/**
	 * Stores a key with the specified alias, key encryption password, private
	 * key, certificate chain and decorator.
	 * 
	 * @param locationDirectory
	 *            that contains the key
	 * @param keyAlias
	 *            of the key
	 * @param keyPassword
	 *            to store the key
	 * @param privateKey
	 *            of the new key
	 * @param certificateChain
	 *            pertaining to this key
	 * @param decorator
	 *            to store
	 * @param jceProvider
	 *            name of the JCE provider that writes the PKCS12 file, or null
	 * @return the key created
	 * @throws Exception
	 *             if an error occurs
	 */
	public LP7Key storeDecoratorAndKey(LP7Handler locationDirectory, String keyAlias, char[] keyPassword, PrivateKey privateKey,
			Certificate[] certificateChain, LP7CertificateDecorator decorator, String jceProvider) throws Exception;

	/**
	 * Clone the specific key into the target directory.
	 * 
	 * @param targetDirectory
	 *            where to clone this key
	 * @param source
	 *            to clone
	 * @param keyAlias
	 *            to associate the key to the specified store
	 * @return the cloned key
	 * @throws Exception
	 *             if an error has occurred
	 */
	public LP7Key copyKey(LP7Handler targetDirectory, LP7Key source, String keyAlias) throws Exception;

	/**
	 * Load the WSRaw key.
	 * 
	 * @param key
	 *            to load
	 * @param rawProviderEndpointAddress
	 *            address of the raw signing service
	 * @param certificate
	 *            the certificate of the key
	 * @param password
	 *            of the key
	 * @param proxy
	 *            to use
	 * @param connectionTimeout
	 *            to used
	 * @param readTimeout
	 *            to use
	 * @return the private key and certificate
	 * @throws Exception
	 *             if the key cannot be loaded
	 */
	public PrivateKeyAndCertificates loadWSRawKey(LP7Key key, String rawProviderEndpointAddress, Certificate certificate, char[] password, Proxy proxy, int connectionTimeout, int readTimeout)
			throws Exception;

	/**
	 * Load the WSRaw key.
	 * 
	 * @param key
	 *            to load
	 * @param rawProviderEndpointAddress
	 *            address of the raw signing service
	 * @param certificate
	 *            the certificate of the key
	 * @param password
	 *            of the key
	 * @param proxy
	 *            to use
	 * @param connectionTimeout
	 *            the time out of the connection
	 * @param readTimeout
	 *            the time out of the read
	 * @param pkcs12
	 *            the PKCS12 data, or null
	 * @param pkcs12Password
	 *            the PKCS12 password
	 * @param pkcs12Provider
	 *            the provider
	 * @return the private key and certificate
	 * @throws Exception
	 *             if the key cannot be loaded
	 */
	public PrivateKeyAndCertificates loadWSRawKey(LP7Key key, String rawProviderEndpointAddress, Certificate certificate, char[] password, Proxy proxy, int connectionTimeout, int readTimeout,
			byte[] pkcs12, char[] pkcs12Password, Provider pkcs12Provider) throws Exception;

	/**
	 * Loads the decorator associated to the key.
	 * 
	 * @param key
	 *            to associate to the loaded decorator
	 * @return the decorator that was loaded
	 * @throws IOException
	 *             if cannot load the decorator.
	 */
	public LP7CertificateDecorator loadKeyDecorator(LP7Key key) throws IOException;

	/**
	 * Load the PKCS11 key into memory.
	 * 
	 * @param key
	 *            to load
	 * @param libraryFilename
	 *            to use
	 * @param password
	 *            of the token
	 * @param certSha1
	 *            SHA-1 digest of the key's certificate, or null for the first key
	 * @param pinProvider
	 *            to ask for the PIN
	 * @return the private key and certificate
	 * @throws Exception
	 *             if the key cannot be loaded
	 */
	public PrivateKeyAndCertificates loadPkcs11Key(LP7Key key, String libraryFilename, char[] password, byte[] certSha1, PINProvider pinProvider) throws Exception;

	/**
	 * Load the PKCS11 key into memory.
	 * 
	 * @param key
	 *            to load
	 * @param libraryFilename
	 *            to use
	 * @param password
	 *            of the token
	 * @param certSha1
	 *            SHA-1 digest of the key's certificate, or null for the first key
	 * @param pinProvider
	 *            to ask for the PIN
	 * @param askHSMLogin
	 *            flag to log in to each token with the password
	 * @return the private key and certificate
	 * @throws Exception
	 *             if the key cannot be loaded
	 */
	public PrivateKeyAndCertificates loadPkcs11Key(LP7Key key, String libraryFilename, char[] password, byte[] certSha1, PINProvider pinProvider, boolean askHSMLogin) throws Exception;

	/**
	 * Loads the PKCS12 key into memory.
	 * 
	 * @param key
	 *            to retrieve
	 * @param keyPassword
	 *            to use for this key
	 * @param jceProvider
	 *            name of the JCE provider that reads the PKCS12 file, or null
	 * @return the private key and certificate
	 * @throws Exception
	 *             if couldn't load the key
	 */
	public PrivateKeyAndCertificates loadPkcs12StaticKey(LP7Key key, char[] keyPassword, String jceProvider) throws Exception;

	/**
	 * Loads the dynamic PKCS12 key into memory.
	 * 
	 * @param key
	 *            to retrieve
	 * @param fileName
	 *            the path of the PKCS12 file
	 * @param keyPassword
	 *            to use for this key
	 * @param jceProvider
	 *            name of the JCE provider that reads the PKCS12 file, or null
	 * @return the private key and certificate
	 * @throws Exception
	 *             if couldn't load the key
	 */
	public PrivateKeyAndCertificates loadPkcs12DynamicKey(LP7Key key, String fileName, char[] keyPassword, String jceProvider) throws Exception;

	/**
	 * Loads the Microsoft key into memory.
	 * 
	 * @param key
	 *            to retrieve
	 * @param alias
	 *            of the key in the Windows user store
	 * @param keyPassword
	 *            to use for this key
	 * @return the private key and certificate
	 * @throws Exception
	 *             if couldn't load the key
	 */
	public PrivateKeyAndCertificates loadMicrosoftKey(LP7Key key, String alias, char[] keyPassword) throws Exception;

	/**
	 * Returns true if the key store was modified since it was read.
	 * 
	 * @param locationDirectory
	 *            to search
	 * @return true if the store was modified, false otherwise
	 */
	public boolean hasBeenModified(LP7Handler locationDirectory);

	/**
	 * Returns the existence of the specified key based on the alias.
	 * 
	 * @param locationDirectory
	 *            to search
	 * @param privateKeyAlias
	 *            to search for
	 * @return true if the key exists, false otherwise
	 */
	public boolean doesExist(LP7Handler locationDirectory, String privateKeyAlias);

}
