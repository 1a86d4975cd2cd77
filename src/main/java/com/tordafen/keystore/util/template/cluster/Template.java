/*
 * Holds the parsed pieces, with literals at even indexes and tags at odd ones, and turns them into
 * text. bind replaces each tag in place with what a BindResolver returns. render then either asks
 * each bound slot, as a DirectResolver, for its value, or passes each slot to a RenderResolver.
 */
package com.tordafen.keystore.util.template.cluster;

import com.tordafen.keystore.util.template.BindResolver;
import com.tordafen.keystore.util.template.DirectResolver;
import com.tordafen.keystore.util.template.RenderResolver;

public final class Template
{
    private final Object[] texts;
    /**
     * Both render methods reuse this one builder and clear it on each call, so a returned result
     * is overwritten by the next render.
     */
    private final StringBuilder buffer;

    public Template( Object[] texts )
    {
        this.texts = texts;
        this.buffer = new StringBuilder();
    }

    public final Template bind( BindResolver resolver )
    {
        boolean flip = false;

        int index  = 0;
        int length = this.texts.length;

        // even slots hold literal text, odd slots hold tags
        while( index < length )
        {
            flip = !flip;
            if( flip )
            {
                index++;
            }
            else
            {
                // The slot must still hold a String, so bind works on freshly parsed tags; the
                // result replaces the tag for later renders.
                this.texts[ index ] = resolver.resolveTag( (String) this.texts[ index++ ] );
            }
        }

        return this;
    }

    public final StringBuilder render()
    {
        boolean flip = false;

        int index  = 0;
        int length = texts.length;

        buffer.setLength( 0 );

        while( index < length )
        {
            flip = !flip;
            if( flip )
            {
                buffer.append( String.valueOf( texts[ index++ ] ) );
            }
            else
            {
                // Each tag slot must by now hold a DirectResolver, as set through bind.
                buffer.append( String.valueOf( ( (DirectResolver) texts[ index++ ] ).resolveObject() ) );
            }
        }

        return buffer;
    }

    public final StringBuilder render( RenderResolver resolver )
    {
        boolean flip = false;

        int index  = 0;
        int length = this.texts.length;

        this.buffer.setLength( 0 );

        while( index < length )
        {
            flip = !flip;
            if( flip )
            {
                this.buffer.append( String.valueOf( this.texts[ index++ ] ) );
            }
            else
            {
                this.buffer.append( String.valueOf( resolver.resolveObject( this.texts[ index++ ] ) ) );
            }
        }

        return this.buffer;
    }
}
