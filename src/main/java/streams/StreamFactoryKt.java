package streams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

/**
 * 流的静态工厂方法
 */
public final class StreamFactoryKt {

    /**
     * Every factory here only forwards to Okio, so behaviour, buffering
     * and exceptions are those of the delegate.
     */
    public static final Sink fileSink(File file) throws FileNotFoundException {
        return Okio.sink(file);
    }

    public static final Sink blackholeSink() {
        return Okio.blackhole();
    }

    public static final BufferedSink bufferedSink(Sink streamSink) {
        return Okio.buffer(streamSink);
    }

    public static final BufferedSource bufferedSource(Source streamSource) {
        return Okio.buffer(streamSource);
    }

    public static final boolean isAssertionError(AssertionError assertionError) {
        return Okio.isAndroidGetsocknameError(assertionError);
    }

    public static final Sink appendingSink(File file, boolean append) throws FileNotFoundException {
        return Okio.sink(file, append);
    }

    public static final Sink outputStreamSink(OutputStream outputStream) {
        return Okio.sink(outputStream);
    }

    /**
     * Declares IOException because obtaining a stream from the socket can fail, on top of what the
     * delegate itself throws.
     */
    public static final Sink socketSink(Socket socket) throws IOException {
        return Okio.sink(socket);
    }

    /**
     * Takes a mask and an extra object next to the real arguments, as Kotlin's default-argument
     * bridge for Okio.sink(File, boolean) does.
     */
    public static Sink appendingSinkDefault(File file, boolean append, int mask, Object obj) throws FileNotFoundException {
        // Bit 0 of the mask selects Okio's default for append (false); obj is unused.
        return Okio.sink(file, (mask & 1) != 0 ? false : append);
    }

    public static final Source fileSource(File file) throws FileNotFoundException {
        return Okio.source(file);
    }

    public static final Source inputStreamSource(InputStream inputStream) {
        return Okio.source(inputStream);
    }

    public static final Source socketSource(Socket socket) throws IOException {
        return Okio.source(socket);
    }
}
