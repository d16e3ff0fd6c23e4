/*
 * Runs a list of JavaFX tasks one after another on the calling thread and reports their weighted
 * combined progress as this task's progress. Before any sub task runs, call wires each one's
 * progress and value properties to its own progress observable, which is registered as a child of
 * a single combined observable whose events update this task. Results are collected in sub task
 * order. Cancelling this task or any sub task ends the loop early.
 */
package de._3m5.ravensburger.tiptoi.task;

import de._3m5.ravensburger.tiptoi.io.CombinedProgressObservable;
import de._3m5.ravensburger.tiptoi.io.SimpleProgressObservable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javafx.concurrent.Task;

/**
 * Task implementation that forwards the progress of many sub tasks. Currently
 * no support for cancelling sub tasks.
 */
public class CombinedTask extends Task<List<Object>> {

	public static final class SubTask {

		/**
		 * Passed as the child weight to the combined observable. It is null when no weight is
		 * given, and the combined observable decides how null is weighted.
		 */
		private final Double weight;
		private final Task<? extends Object> subTask;

		public SubTask(Task<? extends Object> subTask, Double weight) {
			this.weight = weight;
			this.subTask = subTask;
		}

		public SubTask(Task<? extends Object> subTask) {
			this(subTask, null);
		}

		public Double getWeight() {
			return weight;
		}

		public Task<? extends Object> getSubTask() {
			return subTask;
		}
	}

	private final List<SubTask> subTasks;

	public CombinedTask(SubTask... subTasks) {
		this(Arrays.asList(subTasks));
	}

	public CombinedTask(List<SubTask> subTasks) {
		this.subTasks = Collections.unmodifiableList(subTasks);
	}

	/**
	 * Each plain task is wrapped without a weight.
	 */
	public CombinedTask(Task<? extends Object>... subTasks) {
		this.subTasks = Collections.unmodifiableList(Arrays.stream(subTasks)
				.map(SubTask::new)
				.collect(Collectors.toList()));
	}

	@Override
	protected List<Object> call() throws Exception {
		CombinedProgressObservable totalProgress = new CombinedProgressObservable();
		// Combined progress is reported on a 0..1 scale.
		totalProgress.setProgressEventHandler(given -> updateProgress(given.getProgress(), 1.));

		// register sub progresses and attach to sub tasks
		for (SubTask subTask : subTasks) {

			Task<? extends Object> t = subTask.getSubTask();

			SimpleProgressObservable p = new SimpleProgressObservable();

			t.progressProperty()
					.addListener((observable, oldVal, newVal) -> {
						p.dispatchProgress(newVal.doubleValue());
					});
			// A value change is taken as completion, so the child is forced to full progress and
			// marked complete.
			t.valueProperty()
					.addListener((o, oldVal, newVal) -> {
						p.dispatchProgress(1.);
						p.dispatchComplete();
					});

			totalProgress.addChild(p, subTask.getWeight());
		}

		// execute (blocking)
		List<Object> results = new ArrayList<>(subTasks.size());
		for (SubTask subTask : subTasks) {
			// Checked before each sub task, so a cancel between runs skips the rest and the
			// partial results are returned.
			if (isCancelled())
				break;
			Task<? extends Object> t = subTask.getSubTask();
			// run() executes the sub task synchronously on this thread, so its property listeners
			// fire from here.
			t.run();
			if (t.isCancelled()) {
				cancel();
				break;
			}
			// get() returns at once because run has finished. A failed sub task makes get throw,
			// which fails this task.
			results.add(t.get());
		}

		return results;
	}

}
