/*
 * Main window and entry point of the site checker: main parses the arguments and may open a splash
 * screen, then the constructor builds the window from the local directory and base URL stored in
 * AppSettings. The constructor wires a site tree panel, a location bar and a tab area to their
 * controllers, publishes the shared components through GuiRegistry and closes the splash screen
 * once the frame is visible. On closing, confirmClose writes the directories and divider position
 * back to AppSettings, and onClosed asks whether to save a changed site state before exiting.
 */
package altalio.gui;

import pritalia.app.AppSettings;
import pritalia.io.image.ImageLoader;
import pritalia.gui.ComponentGroups;
import pritalia.gui.FrameHolder;
import pritalia.gui.cancijframe.CanciJFrame;
import pritalia.gui.splashscreen.SplashScreen;
import pritalia.gui.tabs.TabManager;
import pritalia.gui.about.AboutAction;
import pritalia.util.log.Log;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import altalio.DirectoryController;
import altalio.ValidationController;
import altalio.validation.FileEntry;
import altalio.validation.SiteTree;
import altalio.validation.TemplateProcessor;

public class AltaLioFrame extends CanciJFrame
{
    private final static String VERSION = "1.01";

    /**
     * Created in main before the frame, and closed by the constructor through the static
     * SplashScreen.finish().
     */
    private static SplashScreen splashScreen;
    private static final String LOCAL_DIRECTORY_KEY = "Local-Directory";
    private static final String REMOTE_DIRECTORY_KEY = "Remote-Directory";
    private static final String DIVIDER_POSITION_KEY = "JSplitPane-Divider-Position";
    private static final String title = "Site-Checker V"+VERSION+" [W3C Markup Validation] (by Alex Example)";

    private SiteTree site;
    private JSplitPane splitPane;
    private TabManager tabbedPane;
    /**
     * Static so that setValidateButton can relabel it without a frame reference; it is null until
     * the first frame has been built.
     */
    private static JButton validateButton;

    public AltaLioFrame()
    {
	super();
	
	// Read first because the SiteTree, LocationPanel and DirectoryController built below take
	// their starting values from these static fields; the defaults apply when no setting is stored
	// yet.
	DirectoryController.localDirectory = AppSettings.getSetting(LOCAL_DIRECTORY_KEY, "./");
	DirectoryController.baseUrl =  AppSettings.getSetting(REMOTE_DIRECTORY_KEY, "http://www.domain.de/");

	Container contentPane = getContentPane();
	contentPane.setLayout( new BorderLayout() );

        tabbedPane = new TabManager();
        // The registry is filled before the SiteTree below is constructed, so the tab pane, file
        // list and site panel are already available while it is built.
        GuiRegistry.setTabbedPane(tabbedPane);

	JList fileList = new JList( new DefaultListModel() );
	GuiRegistry.setFileList(fileList);
	
	SitePanel treePanel = new SitePanel();
        GuiRegistry.setSitePanel(treePanel);

        site = new SiteTree(DirectoryController.localDirectory, treePanel);
        // The same SiteTree receives the tree's mouse events as well as the panel's button and
        // popup actions.
        treePanel.addTreeMouseListener( site );
        treePanel.addListeners( site );
        
	LocationPanel navPanel = new LocationPanel();
	DirectoryController dirCtr = new DirectoryController();
	// One DirectoryController receives both the action events and the focus events of the location
	// bar.
	navPanel.addActionListeners( dirCtr );
	navPanel.addFocusListeners( dirCtr );

	JPanel panel = new JPanel();
	panel.setLayout(new BorderLayout());
	panel.add( tabbedPane.getTabPane(), BorderLayout.CENTER );
	panel.add(new CheckerPanel(), BorderLayout.SOUTH);
	
	splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	splitPane.setLeftComponent( treePanel );
	splitPane.setRightComponent( panel );
	// Restores the stored divider position; the left pane starts 220 pixels wide when none is
	// stored.
	splitPane.setDividerLocation( AppSettings.getInt(DIVIDER_POSITION_KEY, 220) );

	tabbedPane.addNavigableTab("Examined files", "The files that are currently validated", new JScrollPane(fileList) );
	
        ValidationController vctr = new ValidationController(site);
        
	validateButton = new JButton("Start validating...");
        // Starts in the START_VALIDATING_ACTION group; setValidateButton later swaps text and
        // group while vctr stays the only listener.
        ComponentGroups.assign( validateButton, ActionCodes.START_VALIDATING_ACTION );
	validateButton.addActionListener(vctr);
        
	contentPane.add( navPanel, BorderLayout.NORTH );
	contentPane.add( splitPane, BorderLayout.CENTER );
        contentPane.add( validateButton, BorderLayout.SOUTH );

        // create menubar
        JMenuBar menuBar = new JMenuBar();
        JMenu helpMenu = new JMenu("Info");

        JMenuItem mi = new JMenuItem("Show log");
        mi.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
		// The tab is added only while the log component reports isValid() false, which is the case
		// until Swing has laid it out in a shown container, so a second click while the tab is
		// open adds no second tab.
		if ( !Log.getComponent().isValid() )
                {
		    tabbedPane.addRemovableTab("Log", "Information-Log", Log.getComponent() );
		    tabbedPane.selectLast();
                }
            }
        });
        
        helpMenu.add(mi);
	
	mi = new JMenuItem();
	mi.setAction( new AboutAction(this) );
        helpMenu.add(mi);

        menuBar.add( helpMenu );
        setJMenuBar(menuBar);
        
	setTitle( title );
        // The frame is shown before the splash screen is closed and registered as the main frame
        // only after that.
        setVisible( true );

        // Splash-Screen schließen
        SplashScreen.finish();

        // Main-Frame registrieren
        GuiRegistry.setFrame(this);
    }

    protected void buildContent()
    {
        // Places the window at the top-left corner of the screen, 750 by 550 pixels.
        setBounds(0,0,750,550);
    }

    /**
     * Changes the caption and the group code of the shared button; the listener stays the same, so
     * the next click reaches it under the new code, for example STOP_VALIDATING_ACTION.
     */
    public static void setValidateButton(String text, int action)
    {
	validateButton.setText(text);
        ComponentGroups.assign( validateButton, action );
    }

    /**
     * Stores the current local directory, base URL and divider position so the next start reopens
     * them; it always returns true, so closing is never vetoed here.
     */
    protected boolean confirmClose()
    {
	// save app-settings
	AppSettings.setSetting(LOCAL_DIRECTORY_KEY, DirectoryController.localDirectory);
	AppSettings.setSetting(REMOTE_DIRECTORY_KEY, DirectoryController.baseUrl);
	AppSettings.setInt(DIVIDER_POSITION_KEY, splitPane.getDividerLocation());

        return true;
    }

    protected void onClosed()
    {
        if ( site.isDirty() )
        {
            int result =
            JOptionPane.showConfirmDialog(
                FrameHolder.getFrame(),
                "Save changes?",
                "CLOSE",
                JOptionPane.YES_NO_CANCEL_OPTION );

            // Yes saves and then exits, Cancel returns and leaves the program running, and No or a
            // dialog closed by its window button (CLOSED_OPTION) both fall through to exit without
            // saving.
            if ( result == JOptionPane.YES_OPTION ) site.saveState();
            if ( result == JOptionPane.CANCEL_OPTION ) return;
        }

        System.exit(0);
    }

    public static void main(String[] args)
    {
        // Registered before any image is loaded, including the splash image below.
        ImageLoader.addDirectory( "altalio.gui.AltaLioFrame", "." );
        // Enabled before the arguments are parsed, so every recognized option is logged.
        Log.enableLogging();
        
        // nss is set by -nss and skips the splash screen; canci is cleared by -nocanci and decides
        // whether frame.start() is called.
        boolean nss = false;
        boolean canci = true;
        Log.logStatus("Parsing parameters...");
        Log.indent();
        
        for (int i=0; i < args.length; i++)
        {
            String par = args[i];
            
            if ( par.equals("-nss") )
            {
                Log.logLine("no splashscreen");
                nss = true;
                continue;
            }
            
            // Without a file name after it, -tf is ignored like any other unknown argument.
            if ( par.startsWith("-tf") && i+1 < args.length )
            {
                // ++i consumes the file name so the loop does not parse it as an option; for
                // example "-tf tags.txt -nss" hands tags.txt to TemplateProcessor and still reads
                // -nss.
                String tagFile = args[++i];
                Log.logLine("tag-file: "+tagFile);

                Log.indent();
                TemplateProcessor.setTemplate( tagFile );
                Log.unindent();
                continue;
            }
            
            if ( par.equals("-nocanci") )
            {
                canci = false;
                continue;
            }
        }
        
        // Checked after the loop, when any -tf option has already been handed to
        // TemplateProcessor.
        if ( !FileEntry.templateEnabled ) Log.logLine("no template-processing mode set.");
        Log.unindent();
        
        // Splash-Screen starten
        splashScreen = null;
        // Created before the frame, so it is on screen while the constructor builds the window.
        if ( !nss ) splashScreen =
        new SplashScreen(true, ImageLoader.loadImage("splashscreen.jpg"), VERSION);

        AltaLioFrame frame = new AltaLioFrame();
        if ( canci ) frame.start();
    }
}
