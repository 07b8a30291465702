/*
 * Abstract frame that, between start and stop, walks an animated sprite across its window with a
 * percentage drawn beside it. A Swing timer calls step every delaytime ms, moving the sprite 3 px
 * per axis toward a random target. A listener registered on the toolkit counts mouse-motion events
 * down through decrementCounter and calls stop once the counter falls below 0. start must run
 * before stop, since stop uses the timer and toolkit that start sets up.
 */
package pritalia.gui.cancijframe;

import pritalia.gui.StateJFrame;
import pritalia.io.image.ImageLoader;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

import javax.swing.Timer;

public abstract class CanciJFrame extends StateJFrame {

    private int counter;
    private int maxCounter = 200;
   
    private Image img[] = null;
    /**
     * One of 0, 2, 4 or 6, set by step from the direction of travel; toggle (0 or 1) is added to
     * pick one of the two frames, matching the image index i*2+j.
     */
    private int canciNr;
    private int toggle = 0;
    private int canciX, canciY;
    private int deltaX, deltaY;
    private int destX, destY;

    private Random random = new Random();

    
    private CanciTimeoutListener listener;
    private Toolkit toolkit;
    
    private Timer walkTimer = null;
    
    
    

    private void loadImages() {
        if (img != null)
            return;

        // The toolkit and listener are set here, so start must call loadImages before it registers
        // the listener.
        toolkit = this.getToolkit();
        listener = new CanciTimeoutListener(this);
         
        int i, j;
        img = new Image[8];
        for (i = 0; i <= 3; i++) {
            for (j = 0; j <= 1; j++) {
                img[i*2+j] = ImageLoader.loadImageFrom(
                                                        "pritalia.gui.cancijframe.CanciJFrame",
                                                         "krebs"+ i + j + ".gif");                                        
            }
        }
    }

    public void update(Graphics g)
    {
        paint(g);
    }
    
    public void paint(Graphics g)
    {
        super.paint(g);
     

        if (walkTimer == null)
            return;

        int x=canciX, y=canciY;
        switch(canciNr) {
        case 0:x+=42;y+=23;break;
        case 2:x-=35;y+=17;break;
        case 4:y+=55;break;
        case 6:y-=15;break;
        }
        g.setColor(Color.black);
        g.setFont(new Font("Monospaced", Font.BOLD, 16));

        // draw progress
        g.setColor(new Color(0, 0, 0));
        // With maxCounter 200 the divisor is 2, so a counter of 200 gives 0%, 100 gives 50% and 0
        // gives 100%.
        int proz = 100-counter/(maxCounter/100);
        String msg = proz+"%";
        while (msg.length() < 4) msg = " " + msg;
        // The text is drawn three times, one pixel apart, in grey, white and black for a shadowed
        // look.
        g.setColor(Color.GRAY);
        g.drawString(msg, x+3,y+14);
        g.setColor(Color.WHITE);
        g.drawString(msg, x+5,y+16);
        g.setColor(Color.BLACK);
        g.drawString(msg, x+4,y+15);

        g.drawImage(img[canciNr+toggle], canciX, canciY, this);
    }

    public void start()
    {
        loadImages();   // Bilder ggf. laden

        canciNr = 0;
        // The first pick becomes the starting position and the second becomes the first target.
        pickDestination();
        canciX=destX;canciY=destY;
        pickDestination();

        counter = maxCounter;

        // Eventlisteners installieren
        toolkit.addAWTEventListener(listener, AWTEvent.MOUSE_MOTION_EVENT_MASK);
        
        // Walktimer starten
     walkTimer = new Timer(delaytime, new ActionListener() {
             public void actionPerformed(ActionEvent ent)
             {
                step();                  // Kriechen
             }
           });
      walkTimer.setRepeats(true);
      walkTimer.start();
    }

    private void step()
    {
        deltaX = destX-canciX;
        // Each delta is reduced to -3, 0 or 3; a gap under 3 px becomes 0, so the sprite can stop
        // just short of the exact target.
        if (Math.abs(deltaX) < 3)
            deltaX = 0;
        if (deltaX < 0)
            deltaX = -3;
        if (deltaX > 0)
            deltaX = 3;

        deltaY = destY-canciY;
        if (Math.abs(deltaY) < 3)
            deltaY = 0;
        if (deltaY < 0)
            deltaY = -3;
        if (deltaY > 0)
            deltaY = 3;

        canciX+=deltaX;
        canciY+=deltaY;

        if (deltaY > 0) canciNr=4;
        if (deltaY < 0) canciNr=6;
        // X is checked last, so diagonal moves show the left or right image; for example, deltas
        // of 3 and 3 give canciNr 0.
        if (deltaX > 0) canciNr=0;
        if (deltaX < 0) canciNr=2;

        // Being within 5 px on both axes counts as arrival, and a new target is chosen.
        if (Math.abs(canciX-destX) < 5 && Math.abs(canciY-destY) < 5)
            pickDestination();

        if(toggle==0) toggle = 1;
        else toggle = 0;

        // Repaints only a 140x120 area around the new position instead of the whole frame.
        repaint(canciX-35,canciY-25,140,120);
    }

    private void pickDestination() {
        Rectangle rect = this.getBounds();
        final int wHolder = 60;

        // Targets stay at least 60 px from the right and bottom edges, and each range is never
        // below 10, so nextInt always gets a positive bound.
        int breite = rect.width-wHolder;
        if (breite<10) breite = 10;
        int hoehe = rect.height-wHolder;
        if (hoehe<10) hoehe = 10;

        destX = random.nextInt(breite);
        destY = random.nextInt(hoehe);
    }

    public void stop() {
         walkTimer.stop();
         walkTimer = null;

         toolkit.removeAWTEventListener(listener);

         repaint();
    }

    public int decrementCounter() {
        return --counter;
    }
    
    
    
    // *********************************************************************
    // *** DOUBLE BUFFER
   Image dbImage;
   Graphics dbGraphics;
   Image bgImage;
   Graphics bgGraphics;
   
   int delaytime=125;
    
}
