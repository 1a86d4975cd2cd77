/*
 * Splits text into alternating literal and tag pieces and wraps them in a Template. A '$' starts a
 * tag. The tag runs over letters, digits, '.' and '@' until another '$' or any other character
 * ends it. The stream overload reads every character into a String first.
 */
package com.tordafen.keystore.util.template;

import com.tordafen.keystore.util.template.cluster.Template;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public final class TemplateFactory
{
    private TemplateFactory()
    {
    }

    private static boolean validTagCharacter( char character )
    {
        return Character.isLetterOrDigit( character ) || ( '.' == character ) || ( '@' == character );
    }

    public static Template parse( CharSequence sequence )
    {
        boolean flip = false;

        StringBuilder builder = new StringBuilder();
        List<Object> texts = new ArrayList<>();

        int index = 0;
        int length = sequence.length();

        while( index < length )
        {
            int character = sequence.charAt( index++ );

            // a '$' opens a tag; a '$' or any non-tag character closes it
            if( ( '$' == character ) || ( flip && !validTagCharacter( (char) character ) ) )
            {
                // Entering a tag flushes the literal collected so far, so literals land at even
                // indexes and tags at odd ones.
                flip = !flip;
                if( flip )
                {
                    texts.add( builder.toString() );
                    builder.setLength( 0 );
                }
                else
                {
                    texts.add( builder.toString() );
                    builder.setLength( 0 );
                    // A closing character other than '$' starts the next literal, e.g. "a$x.y b"
                    // yields ["a", "x.y", " b"].
                    if( '$' != character )
                    {
                        builder.append( (char) character );
                    }
                }
            }
            else
            {
                builder.append( (char) character );
            }
        }
        // Flushes the last piece; if the input ends inside a tag, that piece is a tag and the
        // array has even length.
        texts.add( builder.toString() );

        return new Template( texts.toArray() );
    }

    public static Template parse( InputStream stream ) throws IOException
    {
        // InputStreamReader without a charset decodes with the platform default.
        return TemplateFactory.parse( TemplateFactory.fill( new InputStreamReader( stream ) ) );
    }

    private static String fill( Reader stream ) throws IOException
    {
        char[] sequence = new char[ 1024 ];

        StringBuilder buffer = new StringBuilder();

        int size;

        // Reads up to 1024 chars per pass until read returns -1 at end of stream.
        while( -1 != ( size = stream.read( sequence, 0, sequence.length ) ) )
        {
            buffer.append( sequence, 0, size );
        }

        return buffer.toString();
    }
}
