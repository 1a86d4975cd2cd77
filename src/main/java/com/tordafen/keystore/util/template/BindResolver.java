/*
 * Defines the callback that turns a template tag name into a bound object.
 */
package com.tordafen.keystore.util.template;

public interface BindResolver
{
    public Object resolveTag( String tag );
}
