package streams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 流的静态工厂方法
 */
public final class StreamFactoryKt {

    /**
     * Every factory here only forwards to JvmStreams or PlatformStreams, so behaviour, buffering
     * and exceptions are those of the delegate.
     */
    public static final StreamSink fileSink(File file) throws FileNotFoundException {
        return JvmStreams.fileSink(file);
    }

    public static final StreamSink blackholeSink() {
        return PlatformStreams.blackholeSink();
    }

    public static final BufferedStreamSink bufferedSink(StreamSink streamSink) {
        return PlatformStreams.bufferedSink(streamSink);
    }

    public static final BufferedStreamSource bufferedSource(StreamSource streamSource) {
        return PlatformStreams.bufferedSource(streamSource);
    }

    public static final boolean isAssertionError(AssertionError assertionError) {
        return JvmStreams.isAssertionError(assertionError);
    }

    public static final StreamSink appendingSink(File file, boolean append) throws FileNotFoundException {
        return JvmStreams.appendingSink(file, append);
    }

    public static final StreamSink outputStreamSink(OutputStream outputStream) {
        return JvmStreams.outputStreamSink(outputStream);
    }

    /**
     * Declares IOException because obtaining a stream from the socket can fail, on top of what the
     * delegate itself throws.
     */
    public static final StreamSink socketSink(Socket socket) throws IOException {
        return JvmStreams.socketSink(socket);
    }

    /**
     * Takes a mask and an extra object next to the real arguments; pass them through unchanged,
     * since the delegate decides which defaults the mask selects.
     */
    public static StreamSink appendingSinkDefault(File file, boolean append, int mask, Object obj) throws FileNotFoundException {
        return JvmStreams.appendingSinkDefault(file, append, mask, obj);
    }

    public static final StreamSource fileSource(File file) throws FileNotFoundException {
        return JvmStreams.fileSource(file);
    }

    public static final StreamSource inputStreamSource(InputStream inputStream) {
        return JvmStreams.inputStreamSource(inputStream);
    }

    public static final StreamSource socketSource(Socket socket) throws IOException {
        return JvmStreams.socketSource(socket);
    }
}
