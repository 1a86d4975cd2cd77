/*
 * Defines an object that produces its own rendered value without arguments.
 */
package com.tordafen.keystore.util.template;

public interface DirectResolver
{
    public Object resolveObject();
}
