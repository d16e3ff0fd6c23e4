package de._3m5.ravensburger.tiptoi.task;

/**
 * A daemon thread, so running tasks do not keep the application alive.
 */
public class DaemonThread extends Thread {

	public DaemonThread(Runnable target) {
		super(target);
		setDaemon(true);
	}
}
