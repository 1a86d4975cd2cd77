/*
 * Keeps keystores on the local file system. A home directory holds a keystores directory, and each
 * store is a path named by its alias plus a suffix for its kind (personal, trusted or virtual),
 * wrapped in a directory handler of the matching type. The create methods make the parent
 * directory and return a handler whether or not the store path exists yet. The get methods return
 * null for a missing path, and the list methods scan a directory by suffix. Key, decorator and
 * load operations check the runtime type of the handler or key and delegate to it, giving null,
 * false or an empty list, or throwing, when the type does not match.
 */
package com.tordafen.keystore.file;

import com.tordafen.commons.cert.PrivateKeyAndCertificates;
import com.tordafen.commons.utils.LPLogger;
import com.tordafen.keystore.LP7Handler;
import com.tordafen.keystore.LP7KeyStoreManager;
import com.tordafen.keystore.decorator.LP7CertificateDecorator;
import com.tordafen.keystore.key.LP7Key;
import com.tordafen.keystore.key.LP7PersonalKey;
import com.tordafen.keystore.store.LP7PersonalStore;
import com.tordafen.keystore.store.LP7Store;
import com.tordafen.keystore.store.LP7TrustStore;
import com.tordafen.keystore.store.cluster.PersonalStoreDirectoryHandler;
import com.tordafen.keystore.store.cluster.TrustStoreDirectoryHandler;
import com.tordafen.keystore.store.cluster.VirtualStoreDirectoryHandler;
import com.tordafen.pkcs11.session.login.PINProvider;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.Proxy;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * FileKeyStoreManager.java
 *
 *
 */
public final class FileKeyStoreManager implements LP7KeyStoreManager {
	
	
	private static final LPLogger logger = LPLogger.getLogger(FileKeyStoreManager.class);
	
    public static final String DEFAULT_CERT_DIRECTORY_PROPERTY = "lp7.creator.default.key.directory";
    
    
    /**
     * Numeric codes for the three store kinds; the methods here tell kinds apart by the file
     * suffixes below.
     */
    public static final int PERSONAL_KEY_STORE = 1;
    public static final int TRUST_KEY_STORE = 2;
    public static final int VIRTUAL_KEY_STORE = 3;
    
    
    /**
     * The leading slash does not make the path absolute: java.io.File turns an absolute child into
     * a relative one under the parent, so the result lies inside homeDirectory.
     */
    public static final String KEY_STORE_DIRECTORY = "/keystores/";
    /**
     * A store path is alias + suffix, e.g. alias "alice" gives "alice.personal"; the list methods
     * recover the alias by cutting the name at the suffix.
     */
    public static final String PERSONAL_KEY_STORE_SUFFIX = ".personal";
    public static final String TRUST_KEY_STORE_SUFFIX = ".trusted";
    public static final String VIRTUAL_KEY_STORE_SUFFIX = ".virtual";
	
	
	private final File homeDirectory;
	
	
	
	public FileKeyStoreManager(File homeDirectory) {
		
		this.homeDirectory = homeDirectory;
		
	}
	
	
	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#getStoreDefaultDirectory()
	 */
	@Override
	public LP7Handler getStoreDefaultDirectory() {
		
		// The timestamp is taken now, so a later hasBeenModified compares against this moment; a
		// missing directory gives 0.
		File directory = new File(homeDirectory, KEY_STORE_DIRECTORY);
		
		return new DirectoryHandler(directory, "store default directory", directory.lastModified());
		
	}
	
	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#getSystemDirectory()
	 */
	@Override
	public LP7Handler getSystemDirectory() {
		
		File directory = new File(homeDirectory, "system");
		
		return new DirectoryHandler(directory, "system default directory", directory.lastModified());
		
	}
	
	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#getDirectory(java.io.File)
	 */
	@Override
	public LP7Handler getDirectory(File directory) {
		
		return new DirectoryHandler(directory, "directory", directory.lastModified());
		
	}
	
	
	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#createPersonalStore(com.tordafen.keystore.LP7Handler, java.lang.String)
	 */
	@Override
	public LP7Handler createPersonalStore(LP7Handler directory, String alias) {
		
		
		// Only the parent directory is created. The store path is left to the returned handler,
		// and for a new store lastModified is 0 because File.lastModified returns 0 for a missing
		// path.
		directory.getDirectory().mkdirs();
        
		
		File store = new File(directory.getDirectory(), alias + PERSONAL_KEY_STORE_SUFFIX);
		
		return new PersonalStoreDirectoryHandler(store, alias, store.lastModified());
		
	}
	
	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#createTrustStore(com.tordafen.keystore.LP7Handler, java.lang.String)
	 */
	@Override
	public LP7Handler createTrustStore(LP7Handler directory, String alias) {
		
		
		// Same steps as createPersonalStore, with the trusted suffix and handler type.
		directory.getDirectory().mkdirs();
        
		
		File store = new File(directory.getDirectory(), alias + TRUST_KEY_STORE_SUFFIX);
		
		return new TrustStoreDirectoryHandler(store, alias, store.lastModified());
		
	}
	
	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#createVirtualStore(com.tordafen.keystore.LP7Handler, java.lang.String)
	 */
	@Override
	public LP7Handler createVirtualStore(LP7Handler directory, String alias) {
		
		
		directory.getDirectory().mkdirs();
        
		
		File store = new File(directory.getDirectory(), alias + VIRTUAL_KEY_STORE_SUFFIX);
		
		return new VirtualStoreDirectoryHandler(store, alias, store.lastModified());
		
	}
	
	
	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#getPersonalStore(com.tordafen.keystore.LP7Handler, java.lang.String)
	 */
	@Override
	public LP7Handler getPersonalStore(LP7Handler directory, String alias) {
		
		
		// Unlike the create methods, nothing is made on disk; a missing store path yields null, so
		// callers must check the result before use.
		File store = new File(directory.getDirectory(), alias + PERSONAL_KEY_STORE_SUFFIX);
		
		return (!store.exists() ? null : new PersonalStoreDirectoryHandler(store, alias, store.lastModified()));
		
	}
	
	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#getTrustStore(com.tordafen.keystore.LP7Handler, java.lang.String)
	 */
	@Override
	public LP7Handler getTrustStore(LP7Handler directory, String alias) {
		
		
		File store = new File(directory.getDirectory(), alias + TRUST_KEY_STORE_SUFFIX);
		
		return (!store.exists() ? null : new TrustStoreDirectoryHandler(store, alias, store.lastModified()));
		
	}
	
	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#getVirtualStore(com.tordafen.keystore.LP7Handler, java.lang.String)
	 */
	@Override
	public LP7Handler getVirtualStore(LP7Handler directory, String alias) {
		
		
		File store = new File(directory.getDirectory(), alias + VIRTUAL_KEY_STORE_SUFFIX);
		
		return (!store.exists() ? null : new VirtualStoreDirectoryHandler(store, alias, store.lastModified()));
		
	}

	
	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#getAllTrustCertificate(com.tordafen.keystore.LP7Handler)
	 */
	@Override
	public X509Certificate[] getAllTrustCertificate(LP7Handler directory) {
		
		// Collected as Certificate but returned as X509Certificate[], so every entry of every path
		// must be an X509Certificate for the final array copy to succeed.
		List<Certificate> trustCertificates = new ArrayList<Certificate>();
		
		List<LP7Handler> stores = getPersonalStores(directory);
		for (Iterator<LP7Handler> iterator = stores.iterator(); iterator.hasNext(); ) {
			
			// The cast relies on each handler from getPersonalStores also being an LP7Store.
			LP7Store store = (LP7Store) iterator.next();
			List<LP7Key> keys = store.getKeys();
			for (int index = 0; index < keys.size(); index++) {
				
				LP7Key key = (keys.get(index));
				// A key whose decorator fails to load is logged and skipped, so one bad key does
				// not stop the scan; a certificate shared by several paths is added once per path,
				// so the result can hold duplicates.
				try {
					LP7CertificateDecorator keyPropertyDecorator = key.loadDecorator();
					trustCertificates.addAll(Arrays.asList(keyPropertyDecorator.getCertificatePath()));
				}
				catch (Exception ex) {
					logger.warn("Cannot load decorator.", ex);
				}
				
			}
			
		}
		
		
		// Trusted stores are scanned after personal ones, so their certificates come later in the
		// array; virtual stores are not included.
		stores = getTrustStores(directory);
		for (Iterator<LP7Handler> iterator = stores.iterator(); iterator.hasNext(); ) {
			
			LP7Store store = (LP7Store) iterator.next();
			List<LP7Key> keys = store.getKeys();
			for (int index = 0; index < keys.size(); index++) {
				
				LP7Key key = (keys.get(index));
				try {
					LP7CertificateDecorator keyPropertyDecorator = key.loadDecorator();
					trustCertificates.addAll(Arrays.asList(keyPropertyDecorator.getCertificatePath()));
				}
				catch (Exception ex) {
					logger.warn("Cannot load decorator.", ex);
				}
				
			}
			
		}
		
        
		return (trustCertificates.toArray(new X509Certificate[trustCertificates.size()]));
		
	}
	
	
	
	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#getPersonalStores(com.tordafen.keystore.LP7Handler)
	 */
	@Override
	public List<LP7Handler> getPersonalStores(LP7Handler directory) {
		
		
		File working = directory.getDirectory();
		
		// Creating a missing directory makes listFiles return an empty array for it rather than
		// null.
		working.mkdirs();
		File[] files = working.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File file) {
				
				return file.getName().endsWith(PERSONAL_KEY_STORE_SUFFIX);
				
			}
			
		});
        
		
		// Null still comes back when the path is a regular file or the listing fails; the caller
		// then gets an empty, modifiable list.
		if (files == null)
			return (new ArrayList<LP7Handler>());
        
		
		// Order follows listFiles, which does not sort its result.
		List<LP7Handler> handlers = new ArrayList<LP7Handler>(files.length);
		for (int index = 0; index < files.length; index++) {
			
			File file = files[index];
			String name = file.getName();
			// The alias is the name up to the first occurrence of the suffix: "alice.personal"
			// gives "alice", and "a.personal.personal" gives "a". The filter guarantees the suffix
			// is present, so indexOf is never -1.
			String alias = name.substring(0, name.indexOf(PERSONAL_KEY_STORE_SUFFIX));
			
			LP7Handler handler = new PersonalStoreDirectoryHandler(file, alias, file.lastModified());
			handlers.add(handler);
			
		}
		
		
		return (handlers);
		
	}
	
	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#getTrustStores(com.tordafen.keystore.LP7Handler)
	 */
	@Override
	public List<LP7Handler> getTrustStores(LP7Handler directory) {
		
		
		File working = directory.getDirectory();
		
		working.mkdirs();
		// Same scan as getPersonalStores with the trusted suffix, e.g. "bank.trusted" yields alias
		// "bank".
		File[] files = working.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File file) {
				
				return file.getName().endsWith(TRUST_KEY_STORE_SUFFIX);
				
			}
			
		});
        
		
		if (files == null)
			return (new ArrayList<LP7Handler>());
        
		
		List<LP7Handler> handlers = new ArrayList<LP7Handler>(files.length);
		for (int index = 0; index < files.length; index++) {
			
			File file = files[index];
			String name = file.getName();
			String alias = name.substring(0, name.indexOf(TRUST_KEY_STORE_SUFFIX));
			
			LP7Handler handler = new TrustStoreDirectoryHandler(file, alias, file.lastModified());
			handlers.add(handler);
			
		}
		
		
		return (handlers);
		
	}
	
	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#getVirtualStores(com.tordafen.keystore.LP7Handler)
	 */
	@Override
	public List<LP7Handler> getVirtualStores(LP7Handler directory) {
		
		
		File working = directory.getDirectory();
		
		working.mkdirs();
		// Same scan with the virtual suffix, e.g. "pool.virtual" yields alias "pool".
		File[] files = working.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File file) {
				
				return file.getName().endsWith(VIRTUAL_KEY_STORE_SUFFIX);
				
			}
			
		});
        
		
		if (files == null)
			return (new ArrayList<LP7Handler>());
        
		
		List<LP7Handler> handlers = new ArrayList<LP7Handler>(files.length);
		for (int index = 0; index < files.length; index++) {
			
			File file = files[index];
			String name = file.getName();
			String alias = name.substring(0, name.indexOf(VIRTUAL_KEY_STORE_SUFFIX));
			
			LP7Handler handler = new VirtualStoreDirectoryHandler(file, alias, file.lastModified());
			handlers.add(handler);
			
		}
		
		
		return (handlers);
		
	}
	
	
	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#getKeys(com.tordafen.keystore.LP7Handler)
	 */
	@Override
	public List<LP7Key> getKeys(LP7Handler keystore) {
		
		
		// Any handler that is not an LP7Store, including null, gets Collections.emptyList, which
		// cannot be modified, so callers must not add to the result.
		return (keystore instanceof LP7Store ? ((LP7Store)keystore).getKeys() : Collections.<LP7Key>emptyList() );
		
	}

	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#getKey(com.tordafen.keystore.LP7Handler, java.lang.String)
	 */
	@Override
	public LP7Key getKey(LP7Handler keystore, String alias) {
		
		
		// Null here means either that the handler is not a store or that the store returned null
		// for the alias.
		return (keystore instanceof LP7Store ? ((LP7Store)keystore).getKey(alias) : null);
		
	}

	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#removeKey(com.tordafen.keystore.LP7Handler, java.lang.String)
	 */
	@Override
	public void removeKey(LP7Handler keystore, String alias) {
		
		// A handler that is not a store is ignored without any error.
		if (keystore instanceof LP7Store)
			((LP7Store)keystore).removeKey(alias);
		
	}

	@Override
	public boolean doesExist(LP7Handler keystore, String alias) {
		
		
		return (keystore instanceof LP7Store ? ((LP7Store)keystore).doesKeyExist(alias) : false );
		
	}

	@Override
	public boolean hasBeenModified(LP7Handler keystore) {
		
		
		// Only LP7Store handlers are asked; any other handler reports false even if its path
		// changed.
		return (keystore instanceof LP7Store ? ((LP7Store)keystore).hasBeenModified() : false );
		
	}

	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#loadPkcs11Key(com.tordafen.keystore.key.LP7Key, java.lang.String, char[], byte[], com.tordafen.pkcs11.session.login.PINProvider)
	 */
	@Override
	public PrivateKeyAndCertificates loadPkcs11Key(LP7Key key, String pkcs11Library, char[] password, byte[] certSha1, PINProvider loginManager) throws Exception {
		
		
		// Delegates to the full overload with askHSMLogin set to false.
		return loadPkcs11Key(key, pkcs11Library, password, certSha1, loginManager, false);
		
	}

	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#loadPkcs11Key(com.tordafen.keystore.key.LP7Key, java.lang.String, char[], byte[], com.tordafen.pkcs11.session.login.PINProvider, boolean)
	 */
	@Override
	public PrivateKeyAndCertificates loadPkcs11Key(LP7Key key, String pkcs11Library, char[] password, byte[] certSha1, PINProvider loginManager, boolean askHSMLogin) throws Exception {
		
		
		// Only an LP7PersonalKey can load private key material; any other key, or null, gives null
		// rather than an exception.
		return (key instanceof LP7PersonalKey ? ((LP7PersonalKey)key).loadPkcs11Key(pkcs11Library, password, certSha1, loginManager, askHSMLogin) : null);
		
	}

	@Override
	public PrivateKeyAndCertificates loadPkcs12StaticKey(LP7Key key, char[] password, String provider) throws Exception {
		
		
		return (key instanceof LP7PersonalKey ? ((LP7PersonalKey)key).loadPkcs12StaticKey(password, provider) : null);
		
	}



	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#loadPkcs12DynamicKey(com.tordafen.keystore.key.LP7Key, java.lang.String, char[], java.lang.String)
	 */
	@Override
	public PrivateKeyAndCertificates loadPkcs12DynamicKey(LP7Key key, String fileName, char[] password, String provider) throws Exception {
		
		
		return (key instanceof LP7PersonalKey ? ((LP7PersonalKey)key).loadPkcs12DynamicKey(fileName, password, provider) : null);
		
	}

	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#loadMicrosoftKey(com.tordafen.keystore.key.LP7Key, java.lang.String, char[])
	 */
	@Override
	public PrivateKeyAndCertificates loadMicrosoftKey(LP7Key key, String alias, char[] password) throws Exception {
		
		
		return (key instanceof LP7PersonalKey ? ((LP7PersonalKey)key).loadMicrosoftKey(alias, password) : null);
		
	}
	
	
	@Override
	public PrivateKeyAndCertificates loadWSRawKey(LP7Key key, String rawProviderEndpointAddress, Certificate certificate, 
													char[] password, 
													Proxy proxy, 
													int connectionTimeout, 
													int readTimeout) throws Exception {

		// Same type check as the other loaders. This form passes no PKCS#12 data; the overload
		// below also forwards a PKCS#12 blob, its password and its provider.
		return (key instanceof LP7PersonalKey ? 
								((LP7PersonalKey)key).loadWSRawKey(rawProviderEndpointAddress, certificate, password, proxy, connectionTimeout, readTimeout) : 
								null);
		
	}
	
	
	@Override
	public PrivateKeyAndCertificates loadWSRawKey(LP7Key key, String rawProviderEndpointAddress, Certificate certificate, 
													char[] password, 
													Proxy proxy, 
													int connectionTimeout, 
													int readTimeout, 
													byte[] pkcs12, char[] pkcs12Password, Provider pkcs12Provider) throws Exception {
		
		return (key instanceof LP7PersonalKey ? 
								((LP7PersonalKey)key).loadWSRawKey(rawProviderEndpointAddress, certificate, 
																	password, 
																	proxy, 
																	connectionTimeout, 
																	readTimeout, 
																	pkcs12, pkcs12Password, pkcs12Provider) : 
								null);

	}
	
	
	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#loadKeyDecorator(com.tordafen.keystore.key.LP7Key)
	 */
	@Override
	public final LP7CertificateDecorator loadKeyDecorator(LP7Key key) throws IOException {
		
		
		// No type check is made: a null key throws NullPointerException.
		return key.loadDecorator();
		
	}
	
	
	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#storeDecorator(com.tordafen.keystore.LP7Handler, java.lang.String, com.tordafen.keystore.decorator.LP7CertificateDecorator)
	 */
	@Override
	public LP7Key storeDecorator(LP7Handler keystore, String alias, LP7CertificateDecorator certificateDecorator) throws IOException {
		
		
		// The trust store case is tested first, so a handler implementing both store types is
		// treated as a trust store; anything else, including null, falls through to the exception.
		if (keystore instanceof LP7TrustStore)
			return ((LP7TrustStore)keystore).storeDecorator(alias, certificateDecorator);
		else if (keystore instanceof LP7PersonalStore)
			return ((LP7PersonalStore)keystore).storeDecorator(alias, certificateDecorator);
		
		
		throw new IllegalArgumentException("Invalid keystore type.");
		
	}
	
	
	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#storeDecoratorAndKey(com.tordafen.keystore.LP7Handler, java.lang.String, char[], java.security.PrivateKey, java.security.cert.Certificate[], com.tordafen.keystore.decorator.LP7CertificateDecorator, java.lang.String)
	 */
	@Override
	public LP7Key storeDecoratorAndKey(LP7Handler keystore, String alias, char[] password, PrivateKey privateKey, Certificate[] certificatePath, LP7CertificateDecorator certificateDecorator, String provider) throws Exception {
		
		
		// Only personal stores accept a private key; a trust store reaches the same exception as
		// any other handler.
		if (keystore instanceof LP7PersonalStore)
			return ((LP7PersonalStore)keystore).storeDecoratorAndKey(alias, password, privateKey, certificatePath, certificateDecorator, provider);
		
		
		throw new IllegalArgumentException("Invalid keystore type.");
		
	}
	
	
	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7KeyStoreManager#copyKey(com.tordafen.keystore.LP7Handler, com.tordafen.keystore.key.LP7Key, java.lang.String)
	 */
	@Override
	public final LP7Key copyKey(LP7Handler keystore, LP7Key key, String alias) {
		
		
		// The key is cast to LP7Handler only when keystore is a store, so in that case the key
		// must also be a handler or a ClassCastException follows; other keystores give null.
		return (keystore instanceof LP7Store ? ((LP7Store)keystore).copyKey(alias, (LP7Handler) key) : null);
		
	}

	public final File getJavaStore() {
		
		// Builds java.home/lib/security/cacerts with the platform separator; whether the file
		// exists is not checked.
		String separator = System.getProperty("file.separator");
		return (new File(System.getProperty("java.home"), "lib"+separator+"security"+separator+"cacerts"));
		
	}
}
