/*
 * Resolves a string to a StoredFile through FileLoader, with an empty second argument.
 */
package app.errors;

import files.StoredFile;

import loader.FileLoader;

public class ValueResolver {
    public static StoredFile resolve(String str) {
        return FileLoader.load(str, "");
    }
}
