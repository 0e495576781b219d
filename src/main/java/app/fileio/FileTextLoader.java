/*
 * Loads a file's text by opening it as a FileDataSource, passing that source to FontMapReader.read
 * with the file's path as key, and mapping the resulting document to text. readText opens the file
 * through useFile, and loadText passes that call to WrappedIOException.getOrThrow.
 */
package app.fileio;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Function;

import datasource.DataSource;
import datasource.FileDataSource;

import document.DocumentStore;
import document.DocumentText;

import fontmap.FontMapReader;

import result.Result;

import app.util2.WrappedIOException;

public class FileTextLoader {

    public final DocumentStore store;

    public FileTextLoader(DocumentStore store) {
        this.store = store;
    }

    private Result applyLoader(File file, DataSource loader) {
        return load(Optional.of(file.toPath()), loader);
    }

    private Result readText(File file) throws IOException {
        return useFile(file, (fis) -> applyLoader(file, fis));
    }

    /**
     * Try-with-resources closes the source after action returns or throws, so action must not keep
     * the DataSource for later use.
     */
    public static <T> T useFile(File file, Function<DataSource,T> action) throws IOException {
        try (DataSource s=new FileDataSource(file)) {
            return action.apply(s);
        }
    }

    public Result<String> loadText(File file) throws IOException {
        return WrappedIOException.getOrThrow(() -> readText(file));
    }

    /**
     * The key is optional, but applyLoader always passes the file's path.
     */
    public final Result<String> load(Optional<Path> key, DataSource source) {
        return FontMapReader.read(key, source).map(DocumentText::toText);
    }
}
