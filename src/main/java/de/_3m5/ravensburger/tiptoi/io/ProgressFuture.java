package de._3m5.ravensburger.tiptoi.io;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A {@link Future} that reports progress. The progress and complete events are dispatched by the producer of the
 * result (see {@link HttpDownloadClient}).
 *
 * @param <T> the result type
 */
public class ProgressFuture<T> extends SimpleProgressObservable implements Future<T> {
	private final Future<T> future;

	public ProgressFuture(Future<T> future) {
		this.future = future;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return future.cancel(mayInterruptIfRunning);
	}

	@Override
	public boolean isCancelled() {
		return future.isCancelled();
	}

	@Override
	public boolean isDone() {
		return future.isDone();
	}

	@Override
	public T get() throws InterruptedException, ExecutionException {
		return future.get();
	}

	@Override
	public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return future.get(timeout, unit);
	}
}
