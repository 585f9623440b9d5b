/*
 * Stand-in for the backend's image-code (captcha) generator: draws the code's digits as seven-segment bars on a
 * small headless java.awt image (no fonts needed) and returns it as Base64 PNG for the msgcode reply.
 */
package standin.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

class Captcha {

    // segments a..g of each digit: top, upper right, lower right, bottom, lower left, upper left, middle
    private static final String[] SEGMENTS = {"abcdef", "bc", "abged", "abgcd", "fgbc", "afgcd", "afgedc", "abc", "abcdefg", "abcdfg"};

    static String pngBase64(String digits) {
        System.setProperty("java.awt.headless", "true");
        int w = 20, h = 36, gap = 8, t = 4;
        BufferedImage image = new BufferedImage(gap + digits.length() * (w + gap), h + 2 * gap, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEF2F7));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0x1F3A93));
        for (int i = 0; i < digits.length(); i++) {
            int x = gap + i * (w + gap), y = gap, half = h / 2;
            String s = SEGMENTS[digits.charAt(i) - '0'];
            if (s.indexOf('a') >= 0) g.fillRect(x, y, w, t);
            if (s.indexOf('b') >= 0) g.fillRect(x + w - t, y, t, half);
            if (s.indexOf('c') >= 0) g.fillRect(x + w - t, y + half, t, half);
            if (s.indexOf('d') >= 0) g.fillRect(x, y + h - t, w, t);
            if (s.indexOf('e') >= 0) g.fillRect(x, y + half, t, half);
            if (s.indexOf('f') >= 0) g.fillRect(x, y, t, half);
            if (s.indexOf('g') >= 0) g.fillRect(x, y + half - t / 2, w, t);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.setUseCache(false);
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
