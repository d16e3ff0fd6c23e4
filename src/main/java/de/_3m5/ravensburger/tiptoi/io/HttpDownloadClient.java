/*
 * Holds one Apache asynchronous HTTP client that routes through the JVM's default proxy selector,
 * and starts downloads that stream response bodies into local files. Each download pairs a
 * HttpDownloadFileConsumer with a ProgressFuture and re-sources the consumer's progress and
 * complete events to that future. An existing target file turns the request into a conditional one
 * based on the file's modification time. The client starts in the constructor and is released by
 * close.
 */
package de._3m5.ravensburger.tiptoi.io;

import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.ProxySelector;
import java.util.Date;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import javafx.event.EventHandler;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.conn.DefaultSchemePortResolver;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.nio.client.methods.HttpAsyncMethods;
import org.apache.logging.log4j.Logger;

public class HttpDownloadClient implements Closeable {

    private static final Logger log = new LazyInstanceLogger(HttpDownloadClient.class);

    private final CloseableHttpAsyncClient client;

    /**
     * Daemon I/O threads do not keep the JVM alive on their own. start() must run before any
     * execute call.
     */
    public HttpDownloadClient() {
        HttpRoutePlanner routePlanner = new SystemDefaultRoutePlanner(DefaultSchemePortResolver.INSTANCE, ProxySelector.getDefault());
        client = HttpAsyncClients.custom()
                .setRoutePlanner(routePlanner)
                .setThreadFactory(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r);
                        thread.setDaemon(true);
                        return thread;
                    }
                })
                .build();
        client.start();
    }

    public ProgressFuture<HttpResponse> downloadFile(String uri, String targetFile) {
        return downloadFile(uri, new File(targetFile));
    }

    /**
     * Creates the parent directories before the URI is checked. With an existing target, a server
     * answer other than 200 (such as 304) leaves the file untouched, because the consumer writes
     * only on 200.
     */
    public ProgressFuture<HttpResponse> downloadFile(String uri, File targetFile) {
        targetFile.getParentFile().mkdirs();

        if (StringUtils.isEmpty(uri)) {
            throw new IllegalArgumentException("URI can not be empty");
        }

        // Only spaces are escaped; for example, "a b.gme" becomes "a%20b.gme".
        uri = uri.replaceAll(" ", "%20");
        log.debug("Downloading {} to {}", uri, targetFile);
        HttpUriRequest request = new HttpGet(uri);
        if (targetFile.exists()) {
            // DateUtils.formatDate writes the RFC 1123 GMT form that HTTP date headers use.
            String lastModifiedDate = DateUtils.formatDate(new Date(targetFile.lastModified()));
            log.trace("Adding If-Modified-Since header {}", lastModifiedDate);
            request.setHeader("If-Modified-Since", lastModifiedDate);
        }
        HttpDownloadFileConsumer consumer = new HttpDownloadFileConsumer(targetFile);
        // No callback is passed; callers get the result through the returned future.
        Future<HttpResponse> future = client.execute(HttpAsyncMethods.create(request), consumer, null);
        ProgressFuture<HttpResponse> progressFuture = new ProgressFuture<>(future);

        // The future's handlers are looked up when each event arrives, so handlers set on the
        // returned future afterwards still receive later events.
        consumer.setProgressEventHandler(e -> {
            EventHandler<ProgressEvent> handler = progressFuture.getProgressEventHandler();
            if (handler != null) {
                handler.handle(e.redispatch(progressFuture));
            }
        });
        consumer.setCompleteEventHandler(e -> {
            EventHandler<ProgressEvent> handler = progressFuture.getCompleteEventHandler();
            if (handler != null) {
                handler.handle(e.redispatch(progressFuture));
            }
        });

        return progressFuture;
    }

    @Override
    public void close() throws IOException {
        // Shuts down the shared client used by every download started from this instance.
        client.close();
    }
}
