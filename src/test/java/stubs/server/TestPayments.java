/*
 * Test-only payment notice for the stand-in server (stubs.server.StubServer). The server's
 * billing stand-in never marks an order paid through HTTP; a test may do it here, as the payment
 * provider's notice would: the order becomes paid and, for a VIP order (type 1), the VIP plan is
 * added to the buyer (after any running period of the same plan).
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.util.Map;

public final class TestPayments {
    private TestPayments() {
    }

    /** Marks the order with this number paid; false when there is no such unpaid order. */
    public static boolean markPaid(String orderNo) {
        Object running = StubServer.running();
        if (running == null) throw new IllegalStateException("stub server is not running");
        if (!(running instanceof StubServer)) return (Boolean) inLoaderOf(running, "markPaid", orderNo);
        ApiHandlers api = ((StubServer) running).api();
        synchronized (api) {
            ApiHandlers.Order o = api.orderByNo(orderNo);
            if (o == null || o.status == 1) return false;
            o.status = 1;
            o.payNo = "PAY" + Proto.randomDigits(16);
            o.updated = ApiHandlers.now();
            ApiHandlers.User u = api.users.get(o.userId);
            JsonObject plan = o.type == 1 ? api.vipPlan(o.keyId) : null;
            if (u != null && plan != null) {
                long start = System.currentTimeMillis();
                for (Map<String, Object> v : u.vips)
                    if (((Number) v.get("vipId")).longValue() == o.keyId) start = Math.max(start, ((Number) v.get("endTime")).longValue());
                long end = start + plan.get("vaildTime").getAsLong() * 1000;
                u.vips.add(Ex.map("id", api.ids.incrementAndGet(), "vipId", (int) o.keyId, "startTime", start, "endTime", end, "sign", 1));
            }
            return true;
        }
    }

    /** The last SMS code the server generated for this mobile number, or null. */
    public static String lastSmsCode(String mobile) {
        Object running = StubServer.running();
        if (running == null) throw new IllegalStateException("stub server is not running");
        if (!(running instanceof StubServer)) return (String) inLoaderOf(running, "lastSmsCode", mobile);
        return ((StubServer) running).lastSmsCode(mobile);
    }

    /** The server was started under another class loader (another Robolectric sandbox): run this helper there. */
    private static Object inLoaderOf(Object server, String method, String arg) {
        try {
            Class<?> c = Class.forName(TestPayments.class.getName(), true, server.getClass().getClassLoader());
            Method m = c.getDeclaredMethod(method, String.class);
            m.setAccessible(true);
            return m.invoke(null, arg);
        } catch (Exception e) {
            throw new IllegalStateException("TestPayments." + method + " failed: " + e, e);
        }
    }
}
