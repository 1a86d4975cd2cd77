/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available).
 */
package com.tordafen.pkcs11.module.loading;

public interface ModulesRepository {
}
