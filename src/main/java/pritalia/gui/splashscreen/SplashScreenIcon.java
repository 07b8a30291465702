package pritalia.gui.splashscreen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;

//---------------------------------------------------------------------------
public class SplashScreenIcon extends ImageIcon {
//---------------------------------------------------------------------------

    private String state;

    private String version;

    public SplashScreenIcon(Image image, String version) {
        super(image);
        this.version = version;
        this.state = "";
    }

    /**
     * No image is given, so the superclass sizes are -1 and the overrides below yield 300 by 72.
     */
    public SplashScreenIcon(String version) {
        this.version = version;
        this.state = "";
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        super.paintIcon(c, g, x, y);

        int iconWidth = this.getIconWidth();
        int iconHeight = this.getIconHeight();

        // Tafel
        g.setColor(new Color(220, 220, 220));
        // The panel fills the bottom 48 px that getIconHeight adds to the image height.
        g.fillRect(x, y+iconHeight-48, iconWidth-1, 48);
        g.setColor(new Color(200, 0, 0));
        g.drawRect(x+5, y+iconHeight-43, iconWidth-10, 38);

        // Text1
        g.setFont(new Font("Serif", Font.PLAIN, 11));
        g.drawString("Version: " + this.version, x+15, y+iconHeight-31);
        g.drawString("Freeware (Copyright by J.Doe)", x+15, y+iconHeight-20);
        g.drawString("Homepage: http://www.homepage.example/~jdoe/", x+15, y+iconHeight-9);

        g.setColor(Color.black);
        g.setFont(new Font( "Serif", Font.BOLD, 11));
        int yOffset = 0;
        // When the icon is under 350 px wide, the hint moves up 41 px to just above the panel top,
        // with baselines at height-61 and height-50 instead of -20 and -9.
        if (this.getIconWidth() < 350) yOffset+=41;
        g.drawString("Click window", x+iconWidth-80, y+iconHeight-yOffset-20);
        g.drawString("to close", x+iconWidth-80, y+iconHeight-yOffset-9);

        if (!this.state.equals("")) {
            Font font = new Font( "SansSerif", Font.BOLD, 15);
            FontMetrics fontMetrics = g.getFontMetrics(font);
            int width = fontMetrics.stringWidth(this.state);
            int height = fontMetrics.getHeight();

            // Hintergrundboxen
            g.setColor(new Color(220, 220, 220));
            // The box sits just above the panel, one line high and 6 px wider than the state text.
            g.fillRect(x+2, y+iconHeight-50-height, width+6, height);
            g.setColor(Color.DARK_GRAY);
            g.drawRect(x+2, y+iconHeight-50-height, width+6, height);
            
            // Status-Text
            g.setFont(font);
            g.drawString(this.state, x+5, y+iconHeight-55);
        }

        // Rahmen
        g.setColor(Color.black);
        g.drawLine(x, y+iconHeight-48, x+iconWidth-1, y+iconHeight-48);
        g.drawRect(x, y, iconWidth-1, iconHeight-1);

    }

    public String getState() {
        return this.state;
    }

    public void setState(String state) {
        this.state = state;
    }

    // Ueberschriebenes getIconWidth liefert Minimale Breite
    public int getIconWidth() {
       // At least 300 px wide, so the panel text has room even for a small image or none.
       return Math.max(super.getIconWidth(), 300);
    }

    // Ueberschriebenes getIconHeight liefert Minimale Hoehe
    public int getIconHeight() {
        return Math.max(super.getIconHeight() + 48, 72);
    }


}
