/*
 * Wraps one LP7Handler for AWT drag-and-drop or clipboard transfer, offering it as a JVM-local
 * object reference under a single flavor.
 */
package com.tordafen.keystore.file;

import com.tordafen.keystore.LP7Handler;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public final class LP7HandlerTransferable implements Transferable {
	
	
	public static final DataFlavor LP7HANDLER_FLAVOR = new DataFlavor("application/x-java-jvm-local-objectref", "lp7 handler");
	
	
	private static final DataFlavor[] FLAVORS = { LP7HANDLER_FLAVOR };
	
	
	private final LP7Handler handler;
	
	
	
	public LP7HandlerTransferable(LP7Handler handler) {
		
		this.handler = handler;
		
	}

	
	
	@Override
	public DataFlavor[] getTransferDataFlavors() {
		
		return FLAVORS;
		
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		
		// Compares by reference, so only the LP7HANDLER_FLAVOR instance itself matches, not an
		// equal DataFlavor built elsewhere.
		return (FLAVORS[0] == flavor);
		
	}

	@Override
	public Object getTransferData(DataFlavor flavor) {
		
		// Returns the handler whatever flavor is asked for.
		return handler;
		
	}
	
}
