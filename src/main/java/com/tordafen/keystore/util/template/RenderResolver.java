/*
 * Defines the callback that maps one tag slot's object to rendered output.
 */
package com.tordafen.keystore.util.template;

public interface RenderResolver
{
    public Object resolveObject( Object object );
}
