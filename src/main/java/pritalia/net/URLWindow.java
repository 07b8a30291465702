/*
 * Fallback window that shows a URL in a preselected text field, with a button that copies it to
 * the system clipboard. It sizes itself with pack, centres on the screen and stays on top. The
 * clipboard is fetched once in the constructor and reused on each button press.
 */
package pritalia.net;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class URLWindow extends JFrame implements ActionListener {
	private String urlString;
	private Clipboard cb;
	public URLWindow(URL url) {
		urlString = url.toString();
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		Container cp = getContentPane();
		cp.setLayout(new BorderLayout());
		cp.add(new JLabel("Paste the URL into your Browsers Addressfield:"), BorderLayout.NORTH);
		
		JPanel sp = new JPanel();
		sp.setLayout(new BorderLayout());
		
		JTextField tf = new JTextField(urlString);
		tf.selectAll();		
		sp.add(tf, BorderLayout.CENTER);
		
		JButton bt = new JButton("To clipboard...");
		bt.addActionListener(this);
		sp.add(bt, BorderLayout.EAST);
		
		cp.add(sp, BorderLayout.SOUTH);
		
		setTitle("Cant open standard Browser!");
		pack();
		setAlwaysOnTop(true);
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension d = tk.getScreenSize();
		Rectangle r = this.getBounds();
		// Centring needs the packed size. For example, a 400 by 80 window on a 1920 by 1080 screen
		// lands at 760, 500.
		setLocation(d.width/2-r.width/2, d.height/2-r.height/2);
		cb = tk.getSystemClipboard();
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		cb.setContents(new StringSelection(urlString), null);
	}
}
