/*
 * Combines tag binding and per-slot rendering into one resolver type.
 */
package com.tordafen.keystore.util.template;

public interface Resolver extends BindResolver, RenderResolver
{
}
