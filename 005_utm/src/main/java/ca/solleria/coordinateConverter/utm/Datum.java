package ca.solleria.coordinateConverter.utm;

import java.util.List;

/**
 *
 * This holds the properties of a Datum. You can access the Datum by using the one of the
 * elements from the static instances WGS84, etc. or use the toString() and fromName() methods
 * to represent and create it in a String format matching the names of the Datums:
 *
 * {@link #WGS84}
 * {@link #GRS80}
 * {@link #WGS72}
 * {@link #NAD27}
 *
 * etc.
 *
 */
public final class Datum
{

    private String name;
    private String description;
    private double equatorialRadius;
    private double polarRadius;
    private double flattening;
    private double eccentricity;
    private double secondEccentricitySquared;
    private double thirdFlattening;

    /*
     Each Datum is defined by its equatorial (semi-major) and polar (semi-minor) radius in metres;
     all other values are calculated from these.
    */

    private Datum( final String name, final String description, final double equatorialRadius, final double polarRadius )
    {
        this.name = name;
        this.description = description;
        this.equatorialRadius = equatorialRadius;
        this.polarRadius = polarRadius;

        // The flattening f = (a − b) / a. For WGS84 this is about 1/298.257.
        this.flattening = (this.equatorialRadius - this.polarRadius)/this.equatorialRadius;

        // This is the first eccentricity, e = √(1 − (b/a)²).
        this.eccentricity = Math.sqrt(1.0 - Math.pow( this.polarRadius/this.equatorialRadius, 2 ));
        // This is (e·a/b)², which equals (a² − b²) / b² and is the second eccentricity squared,
        // not e².
        this.secondEccentricitySquared = Math.pow( (this.eccentricity*this.equatorialRadius)/this.polarRadius, 2 );
        // The third flattening n = (a − b) / (a + b).
        this.thirdFlattening = (this.equatorialRadius - this.polarRadius)/(this.equatorialRadius + this.polarRadius);
    }


    /**
     * North American flavour of WGS84:
     */
    public static final Datum WGS84 = new Datum( "NAD83/WGS84","World Geodetic System 1984 (Global Standard)",
            6378137.0, 6356752.3142 );

    public static final Datum GRS80 = new Datum( "GRS80", "Geodetic Reference System 1980",
            6378137.0, 6356752.3141 );

    public static final Datum WGS72 = new Datum( "WGS72", "World Geodetic System 1972",
            6378135.0, 6356750.5 );

    public static final Datum NAD27 = new Datum( "NAD27", "North American Datum 1927/Clarke 1866",
            6378206.4, 6356583.8 );

    // GDA94(Geocentric Datum of Australia 1994)
    public static final Datum GDA94 = new Datum( "GDA94", "Geocentric Datum of Australia 1994",
            6_378_137.0, 6_356_752.31414 );

    // AGD84 (Australian Geodetic Datum of 1984)
    public static final Datum AGD84 = new Datum( "AGD84", "Australian Geodetic Datum 1984",
            6378160.0, 6356774.719 );

    // ED50 (European Datum of 1950)
    public static final Datum ED50 = new Datum( "ED50", "European Datum 1950/International 1924 - Hayford 1909", 6_378_388.0, 6_356_911.9 );


    // OSGB36:
    public static final Datum OSGB36 = new Datum( "OSGB36", "Ordinance Survey Great Britian 1936/Airy 1830",
            6_377_563.396, 6_356_256.91 );

    // Krasovsky 1940 (Soviet Union)
    public static final Datum KRASOVSKY_1940 = new Datum( "Krasovsky 1940", "Krasovsky 1940 (Soviet Union)",
            6_378_245.0, 6_356_863.0 );

    // Everest 1830 (South Asia)
    public static final Datum EVEREST_1830 = new Datum( "Everest 1830", "Everest 1830 (South Asia)", 6_377_276.3, 6_356_075.4 );

    /**
     * A name that matches no datum returns defaultDatum. The match is case-sensitive and compares
     * against toString(). A null name throws NullPointerException.
     */
    public static Datum fromName(final String datumName, final Datum defaultDatum)
    {
        Datum datum = defaultDatum;

        if (datumName.equals(AGD84.name))
        {
            datum = AGD84;
        }
        else if (datumName.equals(ED50.name))
        {
            datum = ED50;
        }
        else if (datumName.equals(EVEREST_1830.name))
        {
            datum = EVEREST_1830;
        }
        else if (datumName.equals(GDA94.name))
        {
            datum = GDA94;
        }
        else if (datumName.equals(GRS80.name))
        {
            datum = GRS80;
        }
        else if (datumName.equals(KRASOVSKY_1940.name))
        {
            datum = KRASOVSKY_1940;
        }
        else if (datumName.equals(NAD27.name))
        {
            datum = NAD27;
        }
        else if (datumName.equals(WGS84.name))
        {
            datum = WGS84;
        }
        else if (datumName.equals(OSGB36.name))
        {
            datum = OSGB36;
        }
        else if (datumName.equals(WGS72.name))
        {
            datum = WGS72;
        }

        return datum;
    }


    /**
     * @return every datum, in the order that fromName() tests them.
     */
    public static List<Datum> getAll()
    {
        return List.of( AGD84, ED50, EVEREST_1830, GDA94, GRS80, KRASOVSKY_1940, NAD27, WGS84, OSGB36, WGS72 );
    }

    public final String getName()
    {
        return this.name;
    }

    /**
     * @return the ellipsoid: the part of the description after '/' where it names one, else the name.
     */
    public final String getEllipsoid()
    {
        final int slash = this.description.indexOf( '/' );
        return slash < 0 ? this.name : this.description.substring( slash + 1 );
    }

    public final String getDescription()
    {
        return this.description;
    }

    public final double getEquatorialRadius()
    {
        return this.equatorialRadius;
    }

    public final double getPolarRadius()
    {
        return this.polarRadius;
    }

    public final double getFlattening()
    {
        return this.flattening;
    }

    public final double getEccentricity()
    {
        return this.eccentricity;
    }

    public final double getSecondEccentricitySquared()
    {
        return this.secondEccentricitySquared;
    }

    public final double getThirdFlattening()
    {
        return this.thirdFlattening;
    }

    /**
     *
     * @return the short string formated to be easily used inside this
     * program for Datum type.
     */
    @Override
    public final String toString()
    {
        return this.name;
    }
}
