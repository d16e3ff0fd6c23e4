/*
 * Contract for objects reporting progress and completion through two JavaFX event handlers, each
 * with its own getter and setter.
 */
package de._3m5.ravensburger.tiptoi.io;

import javafx.event.EventHandler;

public interface ProgressObservable {
	EventHandler<ProgressEvent> getProgressEventHandler();
	
	void setProgressEventHandler(EventHandler<ProgressEvent> eventHandler);

	EventHandler<ProgressEvent> getCompleteEventHandler();
	
	void setCompleteEventHandler(EventHandler<ProgressEvent> eventHandler);
}
