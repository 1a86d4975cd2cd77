/*
 * Tracks a directory for changes by counting its entries in addition to the timestamp check
 * inherited from Handler. It keeps no properties.
 */
package com.tordafen.keystore.file;

import java.io.File;

public final class DirectoryHandler extends Handler {
	
	
	private int directoryCount = 0;
	
	
	public DirectoryHandler(File file, String alias, long lastModified) {
		
		super(file, alias, lastModified);
		
		
		// A path that is not a directory keeps a count of 0, and a null listing (unreadable) also
		// counts as 0.
		if (file.isDirectory()) {
			
			File[] files = directory.listFiles();
			if (files == null)
				directoryCount = 0;
			else
				directoryCount = files.length;
			
		}
		
	}
	
	
	/* (non-Javadoc)
	 * @see com.tordafen.keystore.file.Handler#hasBeenModified()
	 */
	@Override
	public boolean hasBeenModified() {
		
		int count = 0;
		File[] files = directory.listFiles();
		if (files != null)
			count = files.length;
		
		boolean modify = (count != directoryCount);
		
		// Saving the new count makes each change report once; when the count changed, the || skips
		// the parent check, so the stored timestamp is refreshed only on a later call.
		directoryCount = count;
		
		return (modify || super.hasBeenModified());
		
	}

	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7Handler#getProperty(java.lang.Object)
	 */
	@Override
	public Object getProperty(Object key) {
		
		// Property methods do nothing here: reads give null and writes are dropped.
		return null;
		
	}

	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7Handler#setProperty(java.lang.Object, java.lang.Object)
	 */
	@Override
	public void setProperty(Object key, Object value) {

	}

	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7Handler#removeProperty(java.lang.Object)
	 */
	@Override
	public void removeProperty(Object key) {

	}

}
