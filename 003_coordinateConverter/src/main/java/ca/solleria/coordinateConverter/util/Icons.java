package ca.solleria.coordinateConverter.util;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The program's images, read once from the images folder beside this package.
 */
public final class Icons {

    /**
     * These run once, when the class first loads. An image that cannot be read fails that loading,
     * and every later use of the class fails with it.
     */
    private static final BufferedImage applicationImage = read("application.png");
    private static final BufferedImage copyImage = read("copy.png");
    /** 48 by 48 pixels; the foot of the flag pole is at (23, 47), where FlagMarker places it. */
    private static final BufferedImage greenFlagImage = read("green_flag.png");

    private Icons() {
    }

    public static Image getApplicationImage() {
        return applicationImage;
    }

    /**
     * Each call wraps the one shared image in a new ImageIcon.
     */
    public static Icon getCopyIcon() {
        return new ImageIcon(copyImage);
    }

    public static BufferedImage getGreenFlagImage() {
        return greenFlagImage;
    }

    /**
     * The path starts at the class-path root, so the images are found wherever this class is.
     */
    private static BufferedImage read(String name) {
        try {
            return ImageIO.read(Icons.class.getResource("/ca/solleria/coordinateConverter/images/" + name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
