/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available).
 */
package com.tordafen.pkcs11.module.loading.properties;

import com.tordafen.pkcs11.module.loading.ModulesRepository;

public class PropertiesDirectoryModulesRepository implements ModulesRepository {
}
