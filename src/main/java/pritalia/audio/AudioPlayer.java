package pritalia.audio;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pritalia.util.log.Log;

/**
 * Class can play Audio-Files with two different methods:<br>
 * Method 1: playAudioFile(String)<br>
 * - Load File and play it once.<br><br>
 * 
 * Method 2: openClip(String), play(), rewind(), stop(), etc...<br>
 * - Load one file. Another file should only be loaded after unloading the file with closeClip()!<br>
 * - This file can be seeked, navigated to an abritary position and then played again.<br>
 * - Can display a GUI, which displays a TimeSlider, which can be moved to the wanted time position.<br><br>
 * 
 * When the AudioPlayer is created with withGui==true, it's possible to request the GUI with JPanel panel = AudioPlayer.getPanel();<br><br>
 * 
 * The wanted method has to be passed in the class constructor.
 */
public class AudioPlayer implements ActionListener, ChangeListener {

	/**
	 * Audio can run with GUI or without GUI.
	 */
	private boolean withGui = false;

	/**
	 * Scale between the clip's microseconds and the TimeSlider's values.<br>
	 * 1 slider step -> 100 microseconds
	 */
	private static final int TICK_SCALE = 100;

	/**
	 * Target to play.
	 */
	private Clip clip;

	/**
	 * Used to update the playing time.
	 */
	private Timer timer;

	/**
	 * Flag to avoid double updating of time (if you seek to an other location and the update by Timer appears at the same time...)
	 */
	private boolean updating;

	/**
	 * Used to display a nice GUI
	 */
	private JPanel panel;

	/**
	 * Shows the Timer (0:03:15.230) -> 3 minutes and 15 seconds and 230 milliseconds.
	 */
	private JLabel timeLabel;

	/**
	 * Shows the whole Timer (0:20:43.324) -> 20 minutes and 43 seconds and 324 milliseconds.
	 */
	private JLabel lengthLabel;

	/**
	 * The player's TimeSlider to seek to a position. moved by the user or timer.
	 */
	private JSlider slider;

	/**
	 * Constructor. Creates the Track Slider and JPanel.
	 * @param withGui shall this Player have a GUI?
	 */
	public AudioPlayer(boolean withGui) {
		this.withGui = withGui;

		clip = null;
		// Without a GUI the panel, labels, slider and timer stay null, so every later GUI access
		// has to sit behind withGui.
		if (!this.withGui) return;

		// While true, a slider change counts as a user seek; the timer clears it around its own
		// slider moves.
		updating = true;

		panel = new JPanel();
		panel.setLayout(new BorderLayout());

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());

		timeLabel = new JLabel(" Time: " + formatTime(0));
		lengthLabel = new JLabel(formatTime(0) + " ");

		topPanel.add(timeLabel, BorderLayout.WEST);
		topPanel.add(lengthLabel, BorderLayout.EAST);
		panel.add(topPanel, BorderLayout.NORTH);

		// The range stays empty until openClip() sets the maximum from the clip length.
		slider = new JSlider(0, 0, 0);
		// In slider steps of 100 microseconds, 600000 steps are 60 seconds and the minor spacing
		// of 100000 steps is 10 seconds.
		slider.setMajorTickSpacing(10 * 60000);
		slider.setMinorTickSpacing(100000);
		slider.setPaintTicks(true);
		slider.addChangeListener(this);
		panel.add(slider, BorderLayout.CENTER);
	}

	/**
	 * Updates time, when event is from timer.
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == timer) {
			// While the user drags, the timer leaves the knob alone so it does not jump back.
			if (slider.getValueIsAdjusting()) return;

			// With updating false, stateChanged() ignores the setValue below, so the timer's own
			// move never seeks the clip.
			updating = false;

			long position = clip.getMicrosecondPosition();
			// Microseconds to slider steps, e.g. 3,000,000 -> 30000. The int cast holds up to
			// about 59 hours of audio.
			slider.setValue((int) (position / TICK_SCALE));
			timeLabel.setText(" Time: " + formatTime(position));
			updating = true;
		}
	}

	/**
	 * Returns the panel with the GUI, if the clip was created with GUI.
	 * @return panel with GUI.
	 */
	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Update event by the AudioPlayer's JSlider.<br>
	 * Is only called when the update is initiated by the user or by setValue(Value).
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent ce) {
		// During a drag only the label follows; the seek happens once the knob is released.
		if (slider.getValueIsAdjusting()) {
			// Not seek, because so it's updating the time directly
			long position = (long) slider.getValue() * TICK_SCALE;
			timeLabel.setText(" Time: " + formatTime(position));
		} else if (updating) {
			// Seek only when the change was not made by the timer's update.
			seekTo((long) slider.getValue() * TICK_SCALE);
		}
	}

	/**
	 * Receives the name of the Track that was opened.<br>
	 * Here: Only empty.
	 * @param trackName name of the last or the current track.
	 */
	private void setTrackName(String trackName) {
	}

	/**
	 * Reads an audio clip and loads it into memory.<br><br>
	 * Call closeClip() before you load another clip.
	 * @param path path of the audio file.
	 */
	public void openClip(String path) {
		Log.logStatus("Open clip: " + path);
		Log.indent();

		File file = new File(path);
		Log.logLine("Size: " + file.length());

		// A clip still held here is not closed; only closeClip() releases it.
		clip = null;
		AudioInputStream audioIn = null;
		System.gc();

		try {
			Log.logLine("getClip");
			clip = AudioSystem.getClip();
			Log.logLine("getAudioInputStream");
			audioIn = AudioSystem.getAudioInputStream(file);
			clip.open(audioIn);

			Log.logLine("successfully loaded!");
			long playTime = clip.getMicrosecondLength();
			Log.logLine(playTime + " microseconds");

			if (withGui) {
				// Same 100 microsecond steps as the timer, e.g. 180,000,000 microseconds ->
				// maximum 1,800,000.
				slider.setMaximum((int) (playTime / TICK_SCALE));
				lengthLabel.setText(formatTime(playTime) + " ");
				// Re-arms seeking by the slider in case a timer tick left it false.
				updating = true;

				// Both separators are handled; a path without one is passed whole, since
				// lastIndexOf gives -1.
				path = path.replace('\\', '/');
				setTrackName(path.substring(path.lastIndexOf("/") + 1));
			}
		} catch (Exception ex) {
			// Any load error lands here. If it comes after getClip(), clip stays set but is not
			// opened.
			Log.logException("Cannot load file!", ex);
			System.out.println(ex);
		} finally {
			// Closed whether or not the clip could open it.
			try { if (audioIn != null) audioIn.close(); } catch (java.io.IOException ex) {}
		}

		Log.unindent();
	}

	/**
	 * Closes the currently opened audio clip.<br>
	 * Call this method, before you open a new clip!
	 */
	public void closeClip() {
		// The clip goes, so the timer polling it stops.
		if (timer != null) timer.stop();
		if (clip != null) {
			Log.logLine("Closing clip.");
			// Buffered data is discarded first so nothing queued plays on after stop.
			clip.flush();
			clip.stop();
			clip.close();
		}
		// With clip null, play(), rewind(), stop() and seekTo() do nothing to playback.
		clip = null;
	}

	/**
	 * Starts playing the audio clip.
	 */
	public void play() {
		if (clip == null) return;
		// Playback always starts from the beginning, so a seek made before play() is lost.
		clip.setFramePosition(0);
		(new Thread(new Runnable() {
			public void run() {
				clip.start();
			}
		}))
				.start();

		if (withGui) {
			// Polls the clip every 250 ms to move the slider and the time label; one timer at a time.
			if (timer != null) timer.stop();
			timer = new Timer(250, this);
			timer.start();
		}
	}

	/**
	 * Rewinds the audio clip.
	 */
	public void rewind() {
		if (clip == null) return;
		// Leaves playback stopped at the start; it does not resume playing.
		clip.stop();
		clip.setMicrosecondPosition(0);
	}

	/**
	 * Stops the audio clip.
	 */
	public void stop() {
		if (clip == null) return;
		clip.stop();
		// play() starts it again.
		if (timer != null) timer.stop();
	}

	/**
	 * Moves the AudioPlayer's position to the passed time (in microseconds).
	 * @param position New position.
	 */
	public void seekTo(long position) {
		if (clip != null) clip.setMicrosecondPosition(position);
		// Without a clip the label is still updated in GUI mode.
		if (withGui) timeLabel.setText(" Time: " + formatTime(position));
	}

	/**
	 * Returns the time formatted as string.
	 * @param position microseconds of the time
	 * @return time formatted as string, where milliseconds are 0-prefixed (example: 10.023 Seconds)
	 */
	private String formatTime(long position) {
		// Microseconds to milliseconds, e.g. 195,230,000 -> 195230 -> "0:03:15.230". Hours are
		// also taken modulo 60.
		int pos = (int) (position / 1000);

		int msec = pos % 1000;
		int sec = pos / 1000 % 60;
		int min = pos / 60000 % 60;
		int hr = pos / 3600000 % 60;

		String msec2 = msec + "";
		// Pads milliseconds to three digits, e.g. 23 -> "023".
		while (msec2.length() < 3)
			msec2 = "0" + msec2;

		return (hr + ":" + (min < 10 ? "0" : "") + min + ":" + (sec < 10 ? "0" : "") + sec + "." + msec2);
	}

	/**
	 * Plays the audio file specifies by the path once.
	 * @param path Path to the audio-file.
	 */
	public static void playAudioFile(String path) {
		AudioClip clip = null;
		try {
			File file = new File(path);
			// A missing file only prints a message; nothing is played and no exception leaves this
			// method.
			if (file.exists()) {
				clip = Applet.newAudioClip(file.toURL());
			} else {
				System.out.println("file=" + path + " not found");
			}
		} catch (Exception e) {
			System.out.println("Error building audio clip from file=" + path);
			e.printStackTrace();
		}

		// Actually play the clip
		if (clip != null) {
			final AudioClip tmpClip = clip;
			(new Thread(new Runnable() {
				public void run() {
					tmpClip.play();
				}
			}))
					.start();
		}
	}
}
