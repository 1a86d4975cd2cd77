/*
 * Marks a key record that holds trust material, adding no methods.
 */
package com.tordafen.keystore.key;

public interface LP7TrustKey extends LP7Key {
}
