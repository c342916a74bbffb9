package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the vendor account service (a billing and licence service): company accounts and
 * their registration. Every account answers unpaid unless a test's own call marks it paid, and the
 * trial-days service always refuses.
 */
public class VendorService {
    private final Map<String, String> uids = new LinkedHashMap<>();
    private final Set<String> paid = new HashSet<>();

    void seed(String[] f) {
        if (f[0].equals("account")) {
            uids.put(f[1], f[2]);
        }
    }

    /**
     * For tests only: the account of this company answers paid (or unpaid again) from now on.
     */
    public synchronized void setPaid(String companyId, boolean isPaid) {
        if (isPaid) {
            paid.add(companyId);
        } else {
            paid.remove(companyId);
        }
    }

    public synchronized boolean isRegistered(String companyId) {
        return uids.containsKey(companyId);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        List<String[]> params = StandIns.query(exchange);
        String json;
        if (path.endsWith("/user_findAccount")) {
            json = findAccount(StandIns.param(params, "companyid"));
        } else if (path.endsWith("/user_RegistUser")) {
            json = register(StandIns.param(params, "companyid"), StandIns.param(params, "account"));
        } else if (path.endsWith("/user_getUseDateTest")) {
            json = "{\"code\":\"403\",\"data\":{\"days\":-1}}";
        } else {
            StandIns.reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StandIns.reply(exchange, 200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized String findAccount(String companyId) {
        String uid = companyId == null ? null : uids.get(companyId);
        if (uid == null) {
            return "{\"code\":\"404\"}";
        }
        return "{\"code\":\"200\",\"data\":{\"uid\":\"" + uid + "\",\"isPay\":\"" + (paid.contains(companyId) ? "1" : "0") + "\"}}";
    }

    private synchronized String register(String companyId, String account) {
        if (companyId == null || companyId.isEmpty() || account == null || account.isEmpty()) {
            return "{\"code\":\"400\"}";
        }
        if (!uids.containsKey(companyId)) {
            uids.put(companyId, "U" + (100 + uids.size()));
        }
        return "{\"code\":\"200\"}";
    }
}
