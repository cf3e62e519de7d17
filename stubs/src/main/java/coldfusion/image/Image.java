package coldfusion.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the host's image: holds the bytes it was read from.
 */
public class Image {
    private final byte[] bytes;

    public Image(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * The bytes as they were read when format is null, else the picture encoded in that format.
     */
    public byte[] getImageBytes(String format) throws IOException {
        if (format == null) {
            return bytes;
        }
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (picture == null || !ImageIO.write(picture, format, out)) {
            throw new IOException("Cannot encode the image as " + format);
        }
        return out.toByteArray();
    }
}
