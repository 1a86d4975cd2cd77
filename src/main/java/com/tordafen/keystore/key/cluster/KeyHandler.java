/*
 * Base for key records stored as files named from a directory and an alias: a decorator file
 * holding the encoded certificate decorator, and a properties file holding arbitrary key/value
 * settings. The properties file is loaded once in the constructor and rewritten on every set or
 * remove, while the decorator file is read or written whole on demand.
 */
package com.tordafen.keystore.key.cluster;

import com.tordafen.commons.utils.LPLogger;
import com.tordafen.fileutils.FileUtilities;
import com.tordafen.keystore.decorator.CertificatePropertyDecorator;
import com.tordafen.keystore.decorator.LP7CertificateDecorator;
import com.tordafen.keystore.file.Handler;
import com.tordafen.keystore.file.HandlerFileSuffix;
import com.tordafen.keystore.key.LP7Key;

import java.io.File;
import java.io.IOException;

abstract class KeyHandler extends Handler implements LP7Key {

    private static final LPLogger logger = LPLogger.getLogger(KeyHandler.class);

    protected KeyHandler(File directory,
                         String alias) {
        // Starts the inherited last-modified stamp at 0, then loads the alias properties file into
        // the inherited properties map.
        super(directory, alias, 0L);
        loadProperties(
                new File(getDirectory(), getAlias() + HandlerFileSuffix.PROPERTIES_SUFFIX)
        );
    }

    @Override
    public boolean doesExist() {
        File file = getFile();
        return file.exists();
    }

    @Override
    public boolean hasBeenModified() {
        File file = getFile();
        // A deleted decorator file also reports true, as does one whose timestamp is later than
        // the stored stamp.
        return !file.exists() ||
                file.lastModified() > getLastModified();
    }

    @Override
    public File getFile() {
        // Falls back to the non-canonical path if canonicalisation fails, so callers always get a
        // File back.
        File file = new File(getDirectory(), getAlias() + HandlerFileSuffix.DECORATOR_SUFFIX);
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
            return file;
        }
    }

    @Override
    public Object getProperty(Object key) {
        return properties.get(key);
    }

    @Override
    public void setProperty(Object key, Object value) {
        properties.put(key, value);
        // Each change is written straight to disk, so a burst of updates rewrites the file once
        // per call.
        storeProperties(
                new File(getDirectory(), getAlias() + HandlerFileSuffix.PROPERTIES_SUFFIX)
        );
    }

    @Override
    public void removeProperty(Object key) {
        properties.remove(key);
        storeProperties(
                new File(getDirectory(), getAlias() + HandlerFileSuffix.PROPERTIES_SUFFIX)
        );
    }

    @Override
    public LP7CertificateDecorator loadDecorator() throws IOException {
        // Any read or parse error is rewrapped as an IOException with the same message, keeping
        // the cause.
        try {
            File file = getFile();
            byte[] content = FileUtilities.readCompleteFile(file);
            return new CertificatePropertyDecorator(getAlias(), content);
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public void storeDecorator(LP7CertificateDecorator certificateDecorator) throws IOException {
        try {
            File file = getFile();
            FileUtilities.writeCompleteFile(file, certificateDecorator.getEncoded());
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

}
