/*
 * Prints a progress indicator from a background daemon thread. startProgress raises a flag and
 * starts the thread, run prints the bar string every delay milliseconds while the flag holds, and
 * stopProgress clears the flag. The thread checks the flag only after each sleep, so one more bar
 * can appear after the stop message.
 */
package argo.install.common.console;

import argo.common.util.StringUtil;

public class CommandLineProgressBar implements Runnable {
	private Thread thread;
    
	private boolean isProgress = false;
	private int delay;
	private String bar;
	
	public CommandLineProgressBar() {
		this(500, ".");
	}
	
	public CommandLineProgressBar(int delay, String bar) {
		this.delay = delay;
		this.bar = bar;
	}
	
	@Override
    public void run() {
		int i = 1;
		while(isProgress == true) {
			try {
				Thread.sleep(delay);
				System.out.print(this.bar);
				// Breaks the line after every 100 bars; with the defaults of 500 ms and ".", that
				// is every 50 seconds.
				if(i%100 == 0) {
					System.out.println();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
			i++;
		}
	}
	
	public void stopProgress() {
		stopProgress(null);
	}
	
	public void stopProgress(String stopMessage) {
		isProgress = false;
		if(StringUtil.isBlank(stopMessage) == false) {
			System.out.println(stopMessage);
		}
		System.out.println();
	}
	
	public void startProgress() {
		startProgress(null);
	}
	
	public void startProgress(String startMessage) {
		if(isProgress == true) {
			System.out.println("Progress already started.");
			return;
		}
		
		if(StringUtil.isBlank(startMessage) == false) {
			System.out.println(startMessage);
		}
		this.isProgress = true;
		this.thread = new Thread(this);
		this.thread.setDaemon(true);
		this.thread.start();
	}
}
