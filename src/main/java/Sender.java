/*
 * Writes byte arrays to a stream from its own thread, which starts in the constructor and sleeps
 * until send supplies data. stopSending ends the thread.
 */
import java.io.DataOutputStream;
import java.io.IOException;

public class Sender extends Thread {
	private DataOutputStream output;
	private byte [] data;
	private boolean stopped = false;
	public Sender ( DataOutputStream output ) { 
		this.output = output;
		start();
	}
	
	public synchronized void send (byte [] data) {
		// A send before the thread has written the previous array replaces it, so only the latest
		// one is written.
		this.data = data;
		notify();
	}
	
	public synchronized void run () {
		while (true) {
			while (data == null && !stopped) {
				try { wait(); } catch (InterruptedException ie) { }
			}
			// No data after stopSending ends the thread.
			if (data == null)
				break;
			try {
				output.write (data);
				output.flush();
			} catch ( IOException e ) { e.printStackTrace();}
			data = null;
		}
	}
	
	public synchronized void stopSending() {
		stopped = true;
		data = null;
		notify();
	}

}
