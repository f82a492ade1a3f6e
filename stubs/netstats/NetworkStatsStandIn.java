/*
 * Stand-in for Android's network-statistics service ("netstats"), which Robolectric lacks. It
 * answers the per-uid history that NetworkStatsManager.queryDetailsForUid asks for, over Wi-Fi or
 * mobile, with the received and sent bytes a run gives it for that uid, and nothing else; a
 * template that names subscriber ids gets mobile bytes only when one is the SIM's. A run registers
 * service() with ShadowServiceManager.addBinderService("netstats", ...) before the screen starts.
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
    /** The subscriber id of the SIM that the mobile bytes were counted on. */
    public String subscriberId;
    /** Sessions opened and not yet closed. */
    public int openSessions;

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
                openSessions++;
                return proxy;
            case "getHistoryIntervalForUid":
                long start = (Long) args[5], end = (Long) args[6];
                NetworkStatsHistory history = new NetworkStatsHistory(end - start + 1);
                NetworkTemplate template = (NetworkTemplate) args[0];
                long[] b = template.matchesSubscriberId(subscriberId) ? bytes.get(key((Integer) args[1], template.getMatchRule())) : null;
                if (b != null) history.recordData(start, end, b[0], b[1]);
                return history;
            case "close":
                openSessions--;
                return null;
            default:
                throw new UnsupportedOperationException(method.getName());
        }
    }

    private static String key(int uid, int matchRule) {
        return uid + "/" + matchRule;
    }
}
