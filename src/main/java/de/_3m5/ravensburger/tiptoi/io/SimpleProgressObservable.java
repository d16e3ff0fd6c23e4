/*
 * Holds one progress handler and one completion handler, and calls them directly with new
 * ProgressEvents whose source is this object; dispatching while the matching handler is unset does
 * nothing.
 */
package de._3m5.ravensburger.tiptoi.io;

import javafx.event.EventHandler;

public class SimpleProgressObservable implements ProgressObservable {
	private EventHandler<ProgressEvent> progressEventHandler;
	private EventHandler<ProgressEvent> completeEventHandler;

	@Override
	public EventHandler<ProgressEvent> getProgressEventHandler() {
		return progressEventHandler;
	}

	@Override
	public void setProgressEventHandler(EventHandler<ProgressEvent> progressEventHandler) {
		this.progressEventHandler = progressEventHandler;
	}

	@Override
	public EventHandler<ProgressEvent> getCompleteEventHandler() {
		return completeEventHandler;
	}

	@Override
	public void setCompleteEventHandler(EventHandler<ProgressEvent> completeEventHandler) {
		this.completeEventHandler = completeEventHandler;
	}
	
	public void dispatchProgress(double progress) {
		if (progressEventHandler != null) {
			progressEventHandler.handle(new ProgressEvent(this, ProgressEvent.PROGRESS, progress));
		}
	}
	
	/**
	 * Reports current divided by total, so 3 of 12 gives 0.25; a total of zero yields Infinity or
	 * NaN under double arithmetic rather than an exception.
	 */
	public void dispatchProgress(double current, double total) {
		dispatchProgress(current / total);
	}
	
	public void dispatchComplete() {
		if (completeEventHandler != null) {
			completeEventHandler.handle(new ProgressEvent(this, ProgressEvent.COMPLETE, 1));
		}
	}
}
