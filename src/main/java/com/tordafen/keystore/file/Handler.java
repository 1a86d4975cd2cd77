/*
 * Base for file-backed handlers. It holds a path, an alias and the last seen modification time,
 * detects changes by comparing that time with the file's current one, and loads or saves a
 * Properties set for subclasses. Equality and hashing use both the alias and the path, while
 * ordering uses the alias alone, ignoring case.
 */
package com.tordafen.keystore.file;

import com.tordafen.commons.utils.LPLogger;
import com.tordafen.fileutils.PropertiesUtils;
import com.tordafen.keystore.LP7Handler;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Handler.java
 *
 *
 */
public abstract class Handler implements LP7Handler, Comparable<Handler> {
	
	
	private static final LPLogger logger = LPLogger.getLogger(Handler.class);

    private static final String HEADER = " - Do Not Modify - Automatically generated";
    
    
    protected File directory;
	protected String alias;
	protected long lastModified;
	/**
	 * Starts empty; loadProperties replaces it only when the given file exists.
	 */
	protected Properties properties;
    
	
	
	protected Handler(File directory, String alias, long lastModified) {
		
		
		this.directory = directory;
		this.alias = alias;
		this.lastModified = lastModified;
		
		properties = new Properties();
		
	}

	
	
	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7Handler#getDirectory()
	 */
	@Override
	public File getDirectory() {
		
		return directory;
		
	}
	
	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7Handler#getAlias()
	 */
	@Override
	public String getAlias() {
		
		return alias;
		
	}
	
	public long getLastModified() {
		
		return lastModified;
		
	}
	
	/* (non-Javadoc)
	 * @see com.tordafen.keystore.LP7Handler#hasBeenModified()
	 */
	@Override
	public boolean hasBeenModified() {
		
		
		File d = getDirectory();
		
		// A missing path gives false and stores 0. Example: stored 1000, file now 2000 gives true
		// and stores 2000, so a second call returns false until the file changes again.
		boolean bRet = (d.exists() && d.lastModified() > lastModified);
		lastModified = d.lastModified();
		
		return bRet;
		
	}

	

    /**
     * {@inheritDoc}
     */
    @Override
	public boolean equals(Object object) {
		
    	
        if (this == object)
            return true;
        
        if (!(object instanceof Handler))
            return false;
        
        
    	Handler handler = (Handler) object;
        if (!alias.equals(handler.alias))
            return false;
        
        return (directory.equals(handler.directory));
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public int hashCode() {
    	
    	
        // Built from the same two fields that equals compares, so equal handlers hash alike.
        return (29 * directory.hashCode() + alias.hashCode());
        
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(Handler object) {
    	
    	if (this == object)
    		return 0;
    	
        // Compares the alias only, ignoring case, so "Alice" in one directory and "alice" in
        // another compare as 0 although equals is false; a sorted set keeps only one of them.
        return alias.compareToIgnoreCase(object.alias);
        
    }

    
	@Override
	public String toString() {
		
		return alias;
		
	}
	
	
	protected void loadProperties(File file) {
		
		
        try {
        	
        	// Parent directories are created even when only reading; a read failure is logged and
        	// the current properties are kept.
        	file.getParentFile().mkdirs();
            
        	if (file.isFile())
        		properties = PropertiesUtils.load(file);
            
        }
        catch (IOException ex) {
        	logger.ignored(ex.getMessage(), ex);
        }
        
	}
	
	protected void storeProperties(File file) {
		
		
        try {
        	
        	// Every exception, not only I/O, is logged and swallowed, so callers get no signal
        	// that saving failed.
        	file.getParentFile().mkdirs();
        	
        	PropertiesUtils.save(properties, HEADER, file);
            
        }
        catch (Exception ex) {
        	logger.ignored(ex.getMessage(), ex);
        }
        
	}
	
}
