/*
 * Binds every tag to its own name, so tag slots stay Strings.
 */
package com.tordafen.keystore.util.template;

public class IdentityResolver implements BindResolver
{
    @Override
    public Object resolveTag( String name )
    {
        return name;
    }
}
