/*
 * A map marker for JMapViewer that draws a green flag image instead of a circle. Its position is
 * read from the Coordinate2 it wraps, not from the coordinate passed to the superclass.
 */
package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.geo.Coordinate2;
import ca.solleria.coordinateConverter.util.Icons;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;
import org.openstreetmap.gui.jmapviewer.Coordinate;
import org.openstreetmap.gui.jmapviewer.MapMarkerCircle;

public class FlagMarker extends MapMarkerCircle {
  
  private static final Logger logger = Logger.getLogger(FlagMarker.class);
  private Coordinate2 location;
  private BufferedImage flagImage = null;
  
  public FlagMarker(Coordinate2 location) {
    // The superclass needs a coordinate and a radius; paint ignores the radius and draws an image
    // instead.
    super(new Coordinate(location.getLatitudeValue(), location.getLongitudeValue()), 1);
    this.location = location;
    flagImage = Icons.getGreenFlagImage();
  }

  @Override
  public double getLat() {
    return this.location.getLatitude().getValue();
  }

  @Override
  public double getLon() {
    return this.location.getLongitude().getValue();
  }

  @Override
  public void paint(Graphics g, Point position, int radius) {
    
    if (flagImage != null) {
      try {
        // The image is drawn with its top-left corner 23 pixels left of and 47 pixels above the
        // marker point; for a point at (100, 200), the corner lands at (77, 153).
        g.drawImage (flagImage, ((int) position.getX()) - 23, 
            ((int) position.getY()) - 47, null);
        logger.debug("Finished drawing marker.");
      } catch (Exception e) {
        logger.error("Error creating or drawing arrow.", e);
      }
    } else {
      logger.error("Green Flag image object is null");
    }
  }
}
