/*
 * Marker for virtual stores that adds nothing to the common store contract.
 */
package com.tordafen.keystore.store;

public interface LP7VirtualStore extends LP7Store {

}
