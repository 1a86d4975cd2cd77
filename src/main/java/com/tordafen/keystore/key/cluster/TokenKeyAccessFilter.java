/*
 * Accepts a PKCS#11 token only when its manufacturer ID and serial number, and optionally its
 * label, equal those held by the decorator access object, ignoring case; each comparison result is
 * logged.
 */
package com.tordafen.keystore.key.cluster;

import com.tordafen.commons.utils.LPLogger;
import com.tordafen.commons.utils.ValidationUtils;
import com.tordafen.keystore.decorator.PKCS11KeyDecoratorAccess;
import com.tordafen.pkcs11.token.LPToken;
import com.tordafen.pkcs11.token.LPTokenInfo;
import com.tordafen.pkcs11.token.filter.TokenFilter;

public class TokenKeyAccessFilter implements TokenFilter {

	private static final LPLogger logger = LPLogger.getLogger(TokenKeyAccessFilter.class);

	private PKCS11KeyDecoratorAccess access;

	public TokenKeyAccessFilter(PKCS11KeyDecoratorAccess access) {
		this.access = access;
	}

	@Override
	public boolean accept(LPToken token) {
		boolean isManufacturerIDMatching = false;
		boolean isSerialNumberMatching = false;
		boolean isLabelMatching = false;

		LPTokenInfo tokenInfo = token.getTokenInfo();

		isManufacturerIDMatching = access.getTokenManufacturerID().equalsIgnoreCase(tokenInfo.getManufacturerID());
		logger.info("ManufacturerID matching: " + isManufacturerIDMatching);

		isSerialNumberMatching = access.getTokenSerialNumber().equalsIgnoreCase(tokenInfo.getSerialNumber());
		logger.info("Serial Number matching: " + isSerialNumberMatching);

		String requiredLabel = access.getTokenLabel();
		// A null or empty required label matches any token label; otherwise the token label must
		// equal it, ignoring case.
		isLabelMatching = true;
		if (ValidationUtils.isStringNotNullAndNotEmpty(requiredLabel)) {
			isLabelMatching = requiredLabel.equalsIgnoreCase(tokenInfo.getLabel());
		}
		logger.info("Label matching: " + isLabelMatching);

		// All three comparisons are computed and logged before they are combined, so the log shows
		// every mismatch, not only the first.
		return isManufacturerIDMatching && isSerialNumberMatching && isLabelMatching;
	}

}
