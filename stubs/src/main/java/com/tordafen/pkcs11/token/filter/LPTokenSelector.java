/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available): picks the tokens
 * of a module by a token filter.
 */
package com.tordafen.pkcs11.token.filter;

import com.tordafen.pkcs11.module.LPModule;
import com.tordafen.pkcs11.token.LPToken;
import com.tordafen.pkcs11.utils.filter.FilterBehavior;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LPTokenSelector {

	private final TokenFilter filter;
	private FilterBehavior behavior;

	public LPTokenSelector(TokenFilter filter) {
		this.filter = filter;
	}

	/**
	 * Sets what {@link #select(LPModule)} does when the filter accepts no token.
	 * 
	 * @param behavior
	 *            {@link FilterBehavior#SELECT_NONE} to select none; null (the default) gives null
	 */
	public void setFilterBehavior(FilterBehavior behavior) {
		this.behavior = behavior;
	}

	/**
	 * Selects the module's tokens that the filter accepts.
	 * 
	 * @param module
	 *            the module, with the settings of its manager
	 * @return the accepted tokens; when there are none, an empty list with SELECT_NONE, null
	 *         otherwise
	 * @throws IOException
	 *             when the module can't be read
	 */
	public List<LPToken> select(LPModule module) throws IOException {
		List<LPToken> tokens = new ArrayList<>();
		for (LPToken token : module.getManager().getTokens()) {
			if (filter.accept(token)) {
				tokens.add(token);
			}
		}
		return tokens.isEmpty() && behavior != FilterBehavior.SELECT_NONE ? null : tokens;
	}
}
