/*
 * Draws a white strip 12 pixels high and of the given width, with "Omatome-Kun" in black 10-point
 * sans-serif at its left, for placing under a composed image.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Omatome-Kunロゴ帯作成クラス
 */
public class Logo {

    /**
     * 合成画像の下に入れる高さ12ピクセルのロゴ帯を作る。
     * @param width int 帯の幅（ピクセル）
     * @return BufferedImage
     */
    public BufferedImage logo(int width) {
        BufferedImage img = new BufferedImage(width, 12, BufferedImage.TYPE_INT_BGR);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, width, 12);
        g.setColor(Color.black);
        g.setFont(new Font("SansSerif", Font.PLAIN, 10));
        // A baseline at y 10 keeps the 10-point text inside the 12-pixel strip.
        g.drawString("Omatome-Kun", 2, 10);
        g.dispose();
        return img;
    }
}
