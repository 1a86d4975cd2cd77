/*
 * Common contract for alias-addressed key stores: change detection, listing, lookup, existence
 * checks, copying to another handler, removal and renaming.
 */
package com.tordafen.keystore.store;

import com.tordafen.keystore.LP7Handler;
import com.tordafen.keystore.key.LP7Key;

import java.util.List;

public interface LP7Store {

	boolean hasBeenModified();

	List<LP7Key> getKeys();

	boolean doesKeyExist(String alias);

	LP7Key copyKey(String alias, LP7Handler handler);

	LP7Key getKey(String alias);

	void removeKey(String alias);

	void rename(String oldStoreName, String newStoreName);

}
