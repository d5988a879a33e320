/*
 * Wraps a request body so that, while OkHttp writes it, a listener hears the fraction sent so far.
 * writeTo wraps the given sink in a counting sink, writes the inner body through it and flushes.
 */
package app.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    private ProgressListener listener;
    private RequestBody body;
    /**
     * The most recently wrapped sink; each writeTo replaces it.
     */
    private BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }


    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {

            long bytesWritten = 0L;
            long totalLength = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The content length is read once, on the first write.
                if (totalLength == 0) {
                    totalLength = contentLength();
                }
                bytesWritten += byteCount;
                if (listener != null) {
                    // Reported after each chunk reaches the underlying sink: a 1000-byte body
                    // written as 400 and then 600 bytes gives 0.4, then 1.0.
                    listener.onProgress((double) bytesWritten / totalLength);
                }
            }
        };
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each writeTo call wraps the sink it is given, so a second write (a retry or a redirect)
        // goes to its own sink and counts its progress from zero.
        bufferedSink = Okio.buffer(wrapSink(sink));
        body.writeTo(bufferedSink);
        bufferedSink.flush();
    }

    public interface ProgressListener {
        void onProgress(double progress);
    }
}
