package de._3m5.ravensburger.tiptoi.io;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventType;

public class ProgressEvent extends Event {
	public static final EventType<ActionEvent> PROGRESS = new EventType<>(Event.ANY, "PROGRESS");
	public static final EventType<ActionEvent> COMPLETE = new EventType<>(Event.ANY, "COMPLETE");
	
	private final double progress;
	
	/**
	 * Construct a new progress event without target.
	 * 
	 * @param source
	 *            the observable which sent the event
	 * @param eventType
	 *            the event type
	 * @param progress
	 *            the progress value
	 */
	public ProgressEvent(ProgressObservable source, EventType<ActionEvent> eventType, double progress) {
		super(source, null, eventType);
		this.progress = progress;
	}

	public double getProgress() {
		return progress;
	}
	
	public ProgressObservable getProgressObservableSource() {
		return (ProgressObservable) getSource();
	}
	
	public ProgressEvent redispatch(ProgressObservable newSource) {
		this.source = newSource;
		return this;
	}
}
