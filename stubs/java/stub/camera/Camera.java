/* Stand-in for the phone's camera: a frame is the image file named by the system property huiboss.scan.image. */
package stub.camera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class Camera {
    public static final String IMAGE = "huiboss.scan.image";

    /** One frame as ARGB pixels, row by row. */
    public static final class Frame {
        public final int width, height;
        public final int[] argb;

        Frame(int width, int height, int[] argb) {
            this.width = width;
            this.height = height;
            this.argb = argb;
        }
    }

    private Camera() {
    }

    /** The frame the camera sees now, or null when no image is set or it can't be read. */
    public static Frame capture() {
        String path = System.getProperty(IMAGE);
        if (path == null || path.isEmpty()) return null;
        try {
            BufferedImage img = ImageIO.read(new File(path));
            if (img == null) return null;
            int w = img.getWidth(), h = img.getHeight();
            return new Frame(w, h, img.getRGB(0, 0, w, h, null, 0, w));
        } catch (IOException e) {
            return null;
        }
    }
}
