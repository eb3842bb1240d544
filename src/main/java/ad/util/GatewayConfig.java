/*
 * Picks the gateway base address for the SDK: a set system property always wins, otherwise the
 * static environment field chooses between the staging and the production address.
 */
package ad.util;

import cn.telmelia.sdk.providers.TelmeLia;

public class GatewayConfig {

    /**
     * a system property that points the SDK at another gateway, e.g. http://127.0.0.1:8080
     */
    public static final String GATEWAY_URL_PROPERTY = "telmelia.gateway.url";

    /**
     * Mutable and shared by all callers, so set it before getGatewayUrl is called; any value other
     * than the stage mode falls back to production.
     */
    public static int environment = TelmeLia.MODE_PRODUCTION;

    public static String getGatewayUrl() {
        String url = System.getProperty(GATEWAY_URL_PROPERTY);
        if (url != null) {
            return url;
        }
        return environment == TelmeLia.MODE_STAGE ? "https://sdk-gateway.examplenet-staging.example" : "https://sdk-gateway.examplenetprod.example";

    }
}
