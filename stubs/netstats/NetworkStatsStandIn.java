/*
 * Stand-in for Android's network-statistics service ("netstats"), which Robolectric lacks. It
 * answers the per-uid history that NetworkStatsManager.queryDetailsForUid asks for, over Wi-Fi or
 * mobile, with the received and sent bytes a run gives it for that uid, and nothing else. A run
 * registers service() with ShadowServiceManager.addBinderService("netstats", ...) before the
 * screen starts.
 */
package netstats;

import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class NetworkStatsStandIn implements InvocationHandler {
    /** {rx, tx} by uid and NetworkTemplate match rule. */
    private final Map<String, long[]> bytes = new HashMap<>();

    public void put(int uid, boolean wifi, long rxBytes, long txBytes) {
        bytes.put(key(uid, wifi ? NetworkTemplate.MATCH_WIFI : NetworkTemplate.MATCH_MOBILE), new long[]{rxBytes, txBytes});
    }

    public INetworkStatsService service() {
        return (INetworkStatsService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{INetworkStatsService.class, INetworkStatsSession.class}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "openSessionForUsageStats":
                return proxy;
            case "getHistoryIntervalForUid":
                long start = (Long) args[5], end = (Long) args[6];
                NetworkStatsHistory history = new NetworkStatsHistory(end - start + 1);
                long[] b = bytes.get(key((Integer) args[1], ((NetworkTemplate) args[0]).getMatchRule()));
                if (b != null) history.recordData(start, end, b[0], b[1]);
                return history;
            case "close":
                return null;
            default:
                throw new UnsupportedOperationException(method.getName());
        }
    }

    private static String key(int uid, int matchRule) {
        return uid + "/" + matchRule;
    }
}
