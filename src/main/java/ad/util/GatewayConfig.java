package ad.util;

import cn.telmelia.sdk.providers.TelmeLia;

public class GatewayConfig {


    public static int environment = TelmeLia.MODE_PRODUCTION;

    public static String getGatewayUrl() {
        return environment == TelmeLia.MODE_STAGE ? "https://sdk-gateway.examplenet-staging.example" : "https://sdk-gateway.examplenetprod.example";

    }
}
