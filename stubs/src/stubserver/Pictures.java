/*
 * Part of the stub server: a small stand-in for the app's real server, written for this project.
 * This file draws the placeholder pictures the server hands out for listings, agents, logos and
 * menu icons: a PNG of one colour picked from the picture's name, with the name written on it
 * when it fits.
 */
package stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Pictures {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private static final Color[] PALETTE = {
        new Color(0x1565C0), new Color(0x2E7D32), new Color(0xC62828), new Color(0x6A1B9A),
        new Color(0xEF6C00), new Color(0x00838F), new Color(0x4E342E), new Color(0x37474F),
        new Color(0xAD1457), new Color(0x9E9D24), new Color(0xFFCA28), new Color(0x80CBC4),
    };

    private Pictures() {
    }

    /** The colour a name stands for: always the same one for the same name. */
    static Color colorOf(String name) {
        return PALETTE[Math.floorMod(name.hashCode(), PALETTE.length)];
    }

    /** Parses "#RRGGBB"; null when it is not such a colour. */
    static Color parse(String hex) {
        try {
            return hex != null && hex.matches("#[0-9A-Fa-f]{6}") ? new Color(Integer.parseInt(hex.substring(1), 16)) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A width x height PNG (each clamped to 1..1200) in the given colour with the label on it. */
    static byte[] png(String label, int width, int height, Color background) throws IOException {
        int w = Math.max(1, Math.min(1200, width));
        int h = Math.max(1, Math.min(1200, height));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setColor(background);
            g.fillRect(0, 0, w, h);
            drawLabel(g, label, w, h, background);
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Writes the label centred in a contrasting colour; skipped when it cannot fit or fonts fail. */
    private static void drawLabel(Graphics2D g, String label, int w, int h, Color background) {
        if (label == null || label.isEmpty() || w < 24 || h < 12) {
            return;
        }
        try {
            double luminance = (0.299 * background.getRed() + 0.587 * background.getGreen() + 0.114 * background.getBlue()) / 255;
            g.setColor(luminance > 0.6 ? new Color(0x212121) : Color.WHITE);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            for (int size = Math.min(24, h / 3); size >= 8; size--) {
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
                FontMetrics fm = g.getFontMetrics();
                if (fm.stringWidth(label) <= w - 8) {
                    g.drawString(label, (w - fm.stringWidth(label)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
                    return;
                }
            }
        } catch (Throwable fontTrouble) {
            // No usable fonts on this machine: the picture stays plain.
        }
    }
}
