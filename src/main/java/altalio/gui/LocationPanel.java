/*
 * Location bar with the local directory field, its Browse button and the remote base URL field,
 * prefilled from DirectoryController. Each control is tagged with its own ActionCodes group, so
 * the single listener given to addActionListeners and addFocusListeners can tell the three sources
 * apart. setLocalPath and setRemotePath only change the displayed text, and the panel constructed
 * last is returned by getInstance.
 */
package altalio.gui;

import pritalia.gui.ComponentGroups;
import pritalia.gui.GridBagHelper;

import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import altalio.DirectoryController;

public class LocationPanel extends JPanel
{
    private static final String validationStateFile = "validation-state.bin";
    private static LocationPanel instance;
    private JButton browseLocalButton;
    private JTextField localTF;
    private JTextField remoteTF;
    
    public LocationPanel()
    {
        browseLocalButton = new JButton("Browse");
        browseLocalButton.setMargin( new Insets(0,0,0,0) );
        ComponentGroups.assign( browseLocalButton, ActionCodes.BROWSE_LOCAL_BUTTONS );
                
        // The fields copy the static DirectoryController values once; later changes to those
        // fields show here only through setLocalPath or setRemotePath.
        localTF = new JTextField( DirectoryController.localDirectory );
        ComponentGroups.assign( localTF, ActionCodes.BROWSE_LOCAL_FIELD );
        
        remoteTF = new JTextField( DirectoryController.baseUrl );
        ComponentGroups.assign( remoteTF, ActionCodes.BROWSE_REMOTE_FIELD );

        GridBagHelper gbh = new GridBagHelper(this);

        // The labels and the button keep their preferred width (weightx 0.0), while both text
        // fields take all extra width (1.0).
        gbh.constraints.weightx = 0.0;
        gbh.addComponent(0, 0, 1, 1, new JLabel("LOCAL:") );
        gbh.constraints.weightx = 1.0;
        gbh.addComponent(1, 0, 1, 1, localTF );
        gbh.constraints.weightx = 0.0;
        gbh.addComponent(2, 0, 1, 1, browseLocalButton );

        gbh.constraints.weightx = 0.0;
        gbh.addComponent(0, 1, 1, 1, new JLabel("REMOTE:") );
        gbh.constraints.weightx = 1.0;
        // Spanning columns 1 and 2 makes the remote field end flush with the Browse button in the
        // row above.
        gbh.addComponent(1, 1, 2, 1, remoteTF );
        instance = this;
    }

    public void addActionListeners( ActionListener listener )
    {
        browseLocalButton.addActionListener( listener );
        localTF.addActionListener( listener );
        remoteTF.addActionListener( listener );
    }
    public void addFocusListeners( FocusListener listener )
    {
        // Only the two text fields report focus changes; the button does not.
        localTF.addFocusListener( listener );
        remoteTF.addFocusListener( listener );
    }
    public void setLocalPath(String path)
    {
        localTF.setText(path);
    }
    public void setRemotePath(String path)
    {
        remoteTF.setText(path);
    }

    public static LocationPanel getInstance()
    {
        return instance;
    }
}
