/*
 * Status bar with an upload label and a download label, written through static setters so that
 * code without a reference to the panel can update them. Each text is "Upload: " or "Download: "
 * followed by SizeFormatter's rate for the bytes and time given and the formatted byte total in
 * parentheses. The labels are static, so they belong to the most recently constructed panel, and
 * the setters do nothing before the first panel exists.
 */
package altalio.gui;

import pritalia.util.SizeFormatter;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CheckerPanel extends JPanel
{
    private static CheckerPanel instance;

    /**
     * Null until a panel is constructed; each new panel replaces both labels and the instance.
     */
    private static JLabel ulLabel = null;
    private static JLabel dlLabel = null;
    
    public CheckerPanel()
    {
        setLayout(new FlowLayout());

        ulLabel = new JLabel("UL Info");
        dlLabel = new JLabel("DL Info");
        
        add( ulLabel );
        add( dlLabel );

        instance = this;
    }
    
    public static CheckerPanel getInstance()
    {
        return instance;
    }

    public static void setUploadInfo(long bytesUploaded, long timeNeeded)
    {
        // Returns without effect when no panel has been built yet.
        if ( ulLabel == null ) return;
        
        StringBuffer info = new StringBuffer();
        info.append( "Upload: " );
        info.append( SizeFormatter.formatRate(bytesUploaded, timeNeeded) );
        info.append( " (" );
        info.append( SizeFormatter.formatSize(bytesUploaded) );
        info.append( ")" );
        
        ulLabel.setText( info.toString() );
    }
    public static void setDownloadInfo(long bytesDloaded, long timeNeeded)
    {
        if ( dlLabel == null ) return;
        
        StringBuffer info = new StringBuffer();
        info.append( "Download: " );
        info.append( SizeFormatter.formatRate(bytesDloaded, timeNeeded) );
        info.append( " (" );
        info.append( SizeFormatter.formatSize(bytesDloaded) );
        info.append( ")" );
        
        dlLabel.setText( info.toString() );
    }
}
