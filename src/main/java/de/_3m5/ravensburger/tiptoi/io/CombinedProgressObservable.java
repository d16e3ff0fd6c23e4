/*
 * Merges the progress of several child observables into one weighted overall progress and a single
 * completion event. addChild stores per-child state and sets the child's progress and complete
 * handlers to this instance's callbacks. Each child event updates that state and re-fires a
 * progress or complete event from this instance. The map is only touched while synchronized on
 * this instance, and handlers run inside that lock.
 */
package de._3m5.ravensburger.tiptoi.io;

import java.util.HashMap;
import java.util.Map;

import javafx.event.EventHandler;

public class CombinedProgressObservable extends SimpleProgressObservable {

	/**
	 * A null weight means the child shares whatever weight is left over, and complete stays set
	 * once the child reports completion.
	 */
	private class ChildData {
		private Double weight;
		private double progress;
		private boolean complete;
	}

	private final Map<ProgressObservable, ChildData> children = new HashMap<>();

	public void addChild(final ProgressObservable child) {
		addChild(child, null);
	}

	/**
	 * Adding the same child again replaces its entry, which resets its progress to 0 and clears
	 * complete.
	 */
	public void addChild(final ProgressObservable child, final Double weight) {
		final ChildData data = new ChildData();
		data.weight = weight;
		data.progress = 0d;
		data.complete = false;

		synchronized (this) {
			children.put(child, data);
			child.setProgressEventHandler(this::onChildProgress);
			child.setCompleteEventHandler(this::onChildComplete);
		}
	}

	private void onChildProgress(final ProgressEvent event) {
		synchronized (this) {
			final ChildData data = children.get(event.getProgressObservableSource());
			if (data == null) {
				// Events from an unregistered observable are rejected rather than ignored.
				throw new IllegalArgumentException("Event source is no child of this instance!");
			}

			data.progress = event.getProgress();

			final EventHandler<ProgressEvent> progressEventHandler = getProgressEventHandler();
			if (progressEventHandler != null) {
				final double totalProgress = calculateTotalProgress();
				progressEventHandler.handle(new ProgressEvent(this, ProgressEvent.PROGRESS, totalProgress));
			}
		}
	}

	private void onChildComplete(final ProgressEvent event) {
		synchronized (this) {
			final ChildData data = children.get(event.getProgressObservableSource());
			if (data == null) {
				throw new IllegalArgumentException("Event source is no child of this instance!");
			}
			// Completion forces this child's progress to 1, whatever it last reported.
			data.progress = 1d;
			data.complete = true;

			final EventHandler<ProgressEvent> progressEventHandler = getProgressEventHandler();
			final EventHandler<ProgressEvent> completeEventHandler = getCompleteEventHandler();
			if (progressEventHandler != null || completeEventHandler != null) {
				boolean allComplete = true;
				for (final ChildData childData : children.values()) {
					if (!childData.complete) {
						allComplete = false;
						break;
					}
				}

				// When every child is complete, only the complete event fires and no final
				// progress event is sent.
				if (allComplete) {
					if (completeEventHandler != null) {
						completeEventHandler.handle(new ProgressEvent(this, ProgressEvent.COMPLETE, 1d));
					}
				} else if (progressEventHandler != null) {
					final double totalProgress = calculateTotalProgress();
					progressEventHandler.handle(new ProgressEvent(this, ProgressEvent.PROGRESS, totalProgress));
				}
			}
		}
	}

	private double calculateTotalProgress() {
		double totalProgress = 0;
		double totalWeight = 0;
		int numUnknownWeight = 0;
		Double weight;
		for (final ChildData childData : children.values()) {
			weight = childData.weight;
			if (weight != null) {
				totalWeight += weight;
				totalProgress += (childData.progress * weight);
			} else {
				numUnknownWeight++;
			}
		}

		if (numUnknownWeight > 0) {
			// Unweighted children split the remainder of 1 equally. With one child weighted 0.5
			// and two unweighted ones, each unweighted child gets 0.25, so progresses 1.0, 0.4 and
			// 0 give 0.5 + 0.1 + 0 = 0.6. If explicit weights reach 1, unweighted children add
			// nothing.
			final double defaultWeight = (1d - totalWeight) / numUnknownWeight;
			if (defaultWeight > 0d) {
				for (final ChildData childData : children.values()) {
					if (childData.weight == null) {
						totalProgress += (childData.progress * defaultWeight);
					}
				}
			}
		}
		return totalProgress;
	}
}
