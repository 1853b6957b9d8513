package ca.solleria.coordinateConverter.utm;

import java.util.List;
import java.util.Locale;

/**
 * The UTM latitude bands, 8 degrees each from 80° S (C) to 72° N (X, which runs to 84° N); the
 * letters I and O are not used. C to M lie in the southern hemisphere, N to X in the northern.
 */
public enum LatitudeBand
{
    C, D, E, F, G, H, J, K, L, M, N, P, Q, R, S, T, U, V, W, X;

    public static List<LatitudeBand> getValues( ) { return List.of( values( ) ); }

    /**
     * Latitudes south of 80° S count as C and north of 84° N as X. The equator (also -0.0) is in
     * N, matching the conversion, which adds the southern false northing only below zero.
     */
    public static LatitudeBand fromLatitude( final Latitude latitude )
    {
        // For 10° this gives floor(90 / 8) = 11, band P; 83° gives 20, which is clamped to X (19).
        final int index = (int) Math.floor( ( latitude.getValue( ) + 80.0 ) / 8.0 );
        return values( )[ Math.min( Math.max( index, 0 ), X.ordinal( ) ) ];
    }

    public static LatitudeBand fromLetter( final String letter )
    {
        return valueOf( letter.trim( ).toUpperCase( Locale.ROOT ) );
    }

    public String getLetter( ) { return name( ); }

    /**
     * Depends on declaration order: every band declared before N is southern.
     */
    public Hemisphere getHemisphere( ) { return compareTo( N ) < 0 ? Hemisphere.SOUTH : Hemisphere.NORTH; }
}
