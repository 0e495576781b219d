/*
 * Test-only view of the stand-in object storage (stubs.server.StorageHandler): what a bucket holds
 * under a key, as the storage console would show it. No HTTP endpoint reaches this.
 */
package stubs.server;

import java.lang.reflect.Method;

public final class TestStorage {
    private TestStorage() {
    }

    /** The bytes stored in the bucket (e.g. "norsavio-data") under the key, or null. */
    public static byte[] object(String bucket, String key) {
        Object running = StubServer.running();
        if (running == null) throw new IllegalStateException("stub server is not running");
        try {
            if (running instanceof StubServer) return ((StubServer) running).storage.read(bucket, key);
            Class<?> c = Class.forName(TestStorage.class.getName(), true, running.getClass().getClassLoader());
            Method m = c.getDeclaredMethod("object", String.class, String.class);
            return (byte[]) m.invoke(null, bucket, key);
        } catch (Exception e) {
            throw new IllegalStateException("TestStorage.object failed: " + e, e);
        }
    }
}
