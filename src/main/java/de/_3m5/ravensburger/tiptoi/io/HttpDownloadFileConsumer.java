/*
 * Consumes an asynchronous HTTP response and, only for status 200, writes the body into the target
 * file through a FileChannel, reporting progress as a fraction of Content-Length. When the body
 * ends, it cuts the file to the bytes received, closes it, copies the server's Last-Modified time
 * onto it and fires the complete event. For any other status no file is opened, but completion
 * still fires and the response is still returned.
 */
package de._3m5.ravensburger.tiptoi.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Date;

import javafx.event.EventHandler;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.nio.IOControl;
import org.apache.http.nio.client.methods.AsyncByteConsumer;
import org.apache.http.protocol.HttpContext;

public class HttpDownloadFileConsumer extends AsyncByteConsumer<HttpResponse> implements ProgressObservable {

    private final File file;
    private RandomAccessFile randomAccessFile;
    /**
     * Stays null unless the status was 200; while it is null, body bytes are discarded.
     */
    private FileChannel fileChannel = null;
    private HttpResponse response = null;
    private Date lastModifiedDate = null;

    private EventHandler<ProgressEvent> progressEventHandler;
    private EventHandler<ProgressEvent> completeEventHandler;
    /**
     * Stays 0 when the size is unknown; progress then reports 0.
     */
    private long downloadSize = 0;
    /**
     * Stays null until the first chunk arrives, which lets buildResult tell whether any body bytes
     * were written.
     */
    private Long downloaded = null;

    public HttpDownloadFileConsumer(File file) {
        this.file = file;
    }

    @Override
    protected void onByteReceived(ByteBuffer buf, IOControl ioctrl) throws IOException {
        if (fileChannel != null) {
            if (downloaded == null) {
                // Counted before writing, because write drains buf and remaining() would then be
                // 0.
                downloaded = (long)buf.remaining();
            } else {
                downloaded += buf.remaining();
            }

            fileChannel.write(buf);

            // For example, 512 of 2048 bytes gives 0.25.
            double progress = downloadSize > 0 ? (double)downloaded.longValue() / downloadSize : 0;
            if (progressEventHandler != null) {
                progressEventHandler.handle(new ProgressEvent(this, ProgressEvent.PROGRESS, progress));
            }
        }
    }

    @Override
    protected void onResponseReceived(HttpResponse response) throws HttpException, IOException {
        this.response = response;

        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == HttpStatus.SC_OK) {
            Header[] contentLengthHeaders = response.getHeaders("Content-Length");
            // Only a single header is used; a missing or repeated header leaves the size unknown.
            if (contentLengthHeaders != null && contentLengthHeaders.length == 1) {
                downloadSize = Long.parseLong(contentLengthHeaders[0].getValue(), 10);
            }
            Header[] lastModifiedHeaders = response.getHeaders("Last-Modified");
            if (lastModifiedHeaders != null && lastModifiedHeaders.length == 1) {
                lastModifiedDate = DateUtils.parseDate(lastModifiedHeaders[0].getValue());
            }
            // "rw" opens an existing file without truncating it, so older content past the new
            // data stays until buildResult cuts it off.
            randomAccessFile = new RandomAccessFile(file, "rw");
            fileChannel = randomAccessFile.getChannel();
        }
    }

    @Override
    protected HttpResponse buildResult(HttpContext context) throws Exception {
        if (downloaded != null) {
            // For example, a 10 KB file overwritten with 4 KB ends at 4 KB.
            randomAccessFile.setLength(downloaded);
        }
        IOUtils.closeQuietly(fileChannel);
        IOUtils.closeQuietly(randomAccessFile);
        if (lastModifiedDate != null) {
            // Set after closing; the next download's If-Modified-Since header is built from this
            // timestamp.
            file.setLastModified(lastModifiedDate.getTime());
        }

        if (completeEventHandler != null) {
            completeEventHandler.handle(new ProgressEvent(this, ProgressEvent.COMPLETE, 1));
        }

        return response;
    }

    @Override
    protected void releaseResources() {
        // May run after buildResult has already closed both; closeQuietly accepts nulls and
        // ignores failures.
        IOUtils.closeQuietly(fileChannel);
        IOUtils.closeQuietly(randomAccessFile);
    }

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
}
