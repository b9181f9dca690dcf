// Plain stand-in for the app's backend: the image host, answering every image path with a plain PNG.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class AssetApi {

    private AssetApi() {
    }

    static void register() {
        StubServer.route("assets.store.example", "/images", AssetApi::image);
    }

    /** A PNG of "resolution=WxH" (default 320x160), in a colour taken from the path so each image differs. */
    private static void image(Call call) throws IOException {
        if (!call.is("GET")) {
            return;
        }
        int width = 320;
        int height = 160;
        String resolution = call.param("resolution");
        if (resolution != null && resolution.matches("\\d{1,4}x\\d{1,4}")) {
            width = Math.max(1, Integer.parseInt(resolution.substring(0, resolution.indexOf('x'))));
            height = Math.max(1, Integer.parseInt(resolution.substring(resolution.indexOf('x') + 1)));
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((call.path.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        call.send(200, "image/png", png.toByteArray());
    }
}
