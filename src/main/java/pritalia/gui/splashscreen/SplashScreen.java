/*
 * Always-on-top window, centred on the screen, that shows a splash image and a status line while
 * the application loads. All its state is static and refers to the most recently constructed
 * instance, so setStatus, finish and close can be called from anywhere without a reference. A
 * one-second timer blinks "LOADING..." and, after 20 s without a status message, shows an error
 * hint. finish stops the blinking and shows the load time, and close, which a mouse click also
 * triggers, disposes the window.
 */
package pritalia.gui.splashscreen;

import pritalia.util.log.Log;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

public class SplashScreen extends JWindow implements ActionListener
{
//---------------------------------------------------------------------------
    
    private static SplashScreen instance = null;
    
    private static boolean autoClose;
    private static boolean ready;
    /**
     * Set when the class is loaded, so the time shown by finish counts from then, not from
     * construction.
     */
    private static long startTime = System.currentTimeMillis();
    
    private static Timer timer;
    
    private static boolean blinkOn = false;
    private static SplashScreenIcon icon;    
    private static JLabel statusLabel = null;
    private static long lastStatusTime = startTime;
    
    private static final long TIMEOUT_MS = 20000; 
    
    
    
    public SplashScreen(Image img, String version) {
        this(false, img, version);
    }
    
    public SplashScreen(boolean autoClose, Image img, String version) {
        instance = this;
        
        Container container = getContentPane();

        // These fields are static, so each new splash replaces the settings of any earlier one.
        this.autoClose = autoClose;
        this.ready = false;
        
        if (img != null)
          icon = new SplashScreenIcon(img, version);
        else
           icon = new SplashScreenIcon(version);
        JLabel splashLabel = new JLabel(icon);
        splashLabel.setBorder(BorderFactory.createRaisedBevelBorder());
        // Add splashLabel to UI
        container.add(splashLabel, BorderLayout.CENTER);
        // Add status label to UI
        statusLabel = new JLabel("Status");
        statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());
        container.add(statusLabel, BorderLayout.SOUTH);
        Dimension size   = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension labelSize = splashLabel.getPreferredSize();
        int width  = labelSize.width;
        int height = labelSize.height;
        // Centres on the splash label's preferred size, taken before pack, so the status line is
        // not part of the calculation.
        setLocation(size.width/2 - width/2, size.height/2 - height/2);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                close();
            }
        });
        pack();
        setAlwaysOnTop(true);
        // Show window
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The window is shown later on the event dispatch thread rather than inside the
                // constructor.
                setVisible(true);
            }
        });    
        
        // Blinktimer
        timer = new Timer(1000,this);
        timer.start();
    }

//---------------------------------------------------------------------------
    public void actionPerformed(ActionEvent ent) {
        blinkOn = !blinkOn;
        
        // Falls "laenger" keine Statusnachricht eingetragen, gehe davon aus, das
        // ein Fehler aufgetreten ist
        long now = System.currentTimeMillis();
        // setStatus resets lastStatusTime, so the error text is set again only after another 20 s
        // of silence.
        if (now - lastStatusTime > TIMEOUT_MS)
        {
            // Fehlermeldung anzeigen
            setStatus("An error seems to have occurred!");
        }
        
        // Alternates on each tick, so the text shows for one second and is blank for the next.
        String text = blinkOn ? "LOADING..." : "";
        icon.setState(text);
        repaint();
    }

    public static void setStatus(String text) {
        if (statusLabel == null)
            return;

        statusLabel.setText(text);
        lastStatusTime = System.currentTimeMillis();
    }

    public static void finish() {
        if (instance == null)
            return;

        // Ready..
        timer.stop();
        long dur = System.currentTimeMillis() - startTime;
        icon.setState("READY! [" + dur + "ms]");
        Log.logStatus("Application finished loading.");
        instance.repaint();
        
        // Delayed close
            if (autoClose) {
                // A one-shot timer closes the splash 2 s after finishing; it is local and separate
                // from the static blink timer.
                Timer timer = new Timer(2000, new ActionListener() {
                    public void actionPerformed(ActionEvent ent)
                    {
                        close();
                    }
                  });
               timer.setRepeats(false);
               timer.start();
            }
    }

    public static void close() {
        if (instance == null)
            return;

        if (timer != null)
            timer.stop();

        instance.dispose();
        // Clearing instance makes later finish and close calls return at once.
        instance = null;
    }


}
