package ca.solleria.coordinateConverter.model;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Package-private marker interface of the model package.
 */
@ParametersAreNonnullByDefault
interface CoordinateMarker { }
