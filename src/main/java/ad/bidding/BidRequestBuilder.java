/*
 * Assembles the JSON bid request for one ad slot from the app's package data, device and network
 * state, and the sizes in the AdRequest. The Android ID and user agent are looked up once and
 * cached in DeviceCache, so later builds skip those lookups. The method then writes app, device
 * (with a nested geo), a one-entry imp array shaped by adType, and user objects under a root that
 * carries the request id. JSONException and number-parsing errors are not caught here and
 * propagate to the caller.
 */
package ad.bidding;

import ad.model.AdContentType;
import ad.model.AdType;
import ad.config.SdkConfig;
import ad.config.UserInfo;
import ad.core.AppIdHolder;
import ad.core.IdConstants;
import ad.request.AdProvider;
import ad.device.DeviceCache;
import ad.util.ScreenUtils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.telmelia.sdk.providers.models.AdRequest;
import cn.telmelia.sdk.providers.models.BannerSize;
import cn.telmelia.sdk.providers.models.InterstitialSize;
import cn.telmelia.sdk.providers.models.VideoSize;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidRequestBuilder {
    /**
     * Set at the start of every buildBidRequest call, so it holds the type of the most recent
     * build on this instance.
     */
    public AdType adType;

    public JSONObject buildBidRequest(Context context, AdRequest adRequest, String publisherId,
                                      String userId, AdType adType, SdkConfig configProvider,
                                      AdProvider adProvider) throws JSONException {
        this.adType = adType;

        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        // A missing package name or a failed lookup leaves packageInfo null, which later yields
        // version code 0 and no app name.
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = context.getPackageManager();
            try {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            } catch (Exception e) {
            }
        }

        int versionCode = packageInfo == null ? 0 : packageInfo.versionCode;
        PackageManager packageManager = context.getPackageManager();
        CharSequence appName = packageInfo == null ? null : packageManager.getApplicationLabel(packageInfo.applicationInfo);
        String bundleName = context.getPackageName();
        String appNameStr = appName == null ? null : appName.toString();

        UserInfo userInfo = configProvider.userInfo;
        String carrier = adProvider.getSimOperatorName(context);

        // Stays null when ACCESS_NETWORK_STATE is not granted. With the permission, it is true
        // only if the Wi-Fi network is connected.
        Boolean wifiConnected = null;
        if (context.checkPermission("android.permission.ACCESS_NETWORK_STATE",
                android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            wifiConnected = null;
        } else {
            NetworkInfo networkInfo = null;
            android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context.getSystemService("connectivity");
            if (manager != null) {
                networkInfo = manager.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI);
            }
            wifiConnected = networkInfo != null && networkInfo.isConnected();
        }

        // Follows the same permission rule. With the permission, it is true only when the active
        // network is connected and is of mobile type.
        Boolean mobileConnected = null;
        if (context.checkPermission("android.permission.ACCESS_NETWORK_STATE",
                android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            mobileConnected = null;
        } else {
            NetworkInfo networkInfo = null;
            android.net.ConnectivityManager manager = null;
            if (context.checkPermission("android.permission.ACCESS_NETWORK_STATE",
                    android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                networkInfo = null;
            } else {
                manager = (android.net.ConnectivityManager) context.getSystemService("connectivity");
                if (manager != null) {
                    networkInfo = manager.getActiveNetworkInfo();
                }
            }
            mobileConnected = networkInfo != null && networkInfo.isConnected()
                    && networkInfo.getType() == android.net.ConnectivityManager.TYPE_MOBILE;
        }

        // Wi-Fi takes precedence: connected Wi-Fi gives 2, otherwise connected mobile gives 3,
        // otherwise -1. The value is also -1 when the network permission is missing and both flags
        // are null.
        int connectionType = -1;
        if (wifiConnected != null && wifiConnected) {
            connectionType = 2;
        } else if (mobileConnected != null && mobileConnected) {
            connectionType = 3;
        }

        // The Android ID is read once and cached in DeviceCache. A null read leaves the cache
        // null, so the lookup is retried on the next build.
        String androidIdForHash = DeviceCache.androidId;
        if (androidIdForHash == null) {
            androidIdForHash = android.provider.Settings.Secure.getString(context.getContentResolver(), "android_id");
            DeviceCache.androidId = androidIdForHash;
        }

        // SHA-1 hex of the Android ID; the result is not used
        if (!TextUtils.isEmpty(androidIdForHash)) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                digest.update(androidIdForHash.getBytes(Charset.forName("UTF-8")));
                byte[] hashBytes = digest.digest();
                StringBuilder builder = new StringBuilder();
                int length = hashBytes.length;
                int index = 0;
                for (index = 0; index < length; ++index) {
                    builder.append(Integer.toString((hashBytes[index] & 255) + 256, 16).substring(1));
                }
                builder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int[] screenSize = ScreenUtils.getScreenSize(context);
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];
        String model = Build.MODEL;
        String brand = Build.BRAND;
        String osVersion = Build.VERSION.RELEASE;
        float pixelRatio = ScreenUtils.getDensity(context);
        String simCountry = adProvider.getSimCountryCode(context);
        String locale = Locale.getDefault().toString();
        String device = Build.DEVICE;
        String userAgent = DeviceCache.userAgent;

        // The user agent is resolved once and cached: API 17 and later use WebSettings, and older
        // versions use the http.agent property. If resolution throws, the empty string is cached
        // and no retry happens.
        if (userAgent == null) {
            userAgent = "";
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    userAgent = android.webkit.WebSettings.getDefaultUserAgent(context);
                } else {
                    userAgent = System.getProperty("http.agent");
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            DeviceCache.userAgent = userAgent;
        }

        // The network country ISO is kept only on non-CDMA phones and only when it has exactly two
        // characters, uppercased; for example "us" becomes "US". Any other case, or an exception,
        // gives null.
        String countryCode;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            if (telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountryIso = telephonyManager.getNetworkCountryIso();
                if (networkCountryIso != null && networkCountryIso.length() == 2) {
                    countryCode = networkCountryIso.toUpperCase(Locale.US);
                } else {
                    countryCode = null;
                }
            } else {
                countryCode = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            countryCode = null;
        }

        GeoLocation location = new GeoLocation(countryCode, simCountry);

        JSONObject root = new JSONObject();
        JSONObject app = new JSONObject();
        app.put("bundle", bundleName);
        app.put("ver", versionCode);
        app.put("id", AppIdHolder.getAppId());
        // The name key is added only when a non-empty application label was found.
        if (!TextUtils.isEmpty(appNameStr)) {
            app.put("name", appNameStr);
        }

        JSONObject device_ = new JSONObject();
        JSONObject geo = new JSONObject();
        device_.put("devicetype", 1);
        device_.put("connectiontype", connectionType);
        device_.put("w", screenWidth);
        device_.put("h", screenHeight);
        device_.put("mccmnc", simCountry);
        device_.put("hwv", device);
        device_.put("carrier", carrier);
        device_.put("language", locale);
        device_.put("model", model);
        device_.put("os", "Android");
        device_.put("osv", osVersion);
        device_.put("pxratio", pixelRatio);
        device_.put("make", brand);

        // Every ad type ends up with country "KR". For VIDEO the inner test holds, and every other
        // type takes the else branch.
        if (adType == AdType.VIDEO) {
            if (adType.equals(AdType.VIDEO) || AdType.REWARDED_VIDEO.equals(adType)) {
                geo.put("country", "KR");
            }
        } else {
            geo.put("country", "KR");
        }

        // lat and lon are added only when both are strictly greater than zero; otherwise geo
        // carries no coordinates.
        if (location.latitude > 0.0 && location.longitude > 0.0) {
            geo.put("lat", location.latitude);
            geo.put("lon", location.longitude);
        }

        device_.put("geo", geo);
        // ifa is the advertising id, or an empty string while DeviceCache still reports that id as
        // unknown.
        device_.put("ifa", DeviceCache.isIdUnknown(IdConstants.advertisingId) ? "" : IdConstants.advertisingId);

        JSONArray imp = new JSONArray();
        JSONObject impObj = new JSONObject();

        // BANNER uses the banner size, while INTERSTITIAL and PLAYABLE share the interstitial
        // size. A missing size falls back to the library's default constant.
        if (adType == AdType.BANNER || adType == AdType.INTERSTITIAL || adType == AdType.PLAYABLE) {
            int width;
            int height;

            if (adType == AdType.BANNER) {
                BannerSize bannerSize = adRequest.getBannerSize();
                if (bannerSize == null) {
                    bannerSize = BannerSize.DEFAULT_BANNER_SIZE;
                }
                width = bannerSize.getWidth();
                height = bannerSize.getHeight();
            } else {
                InterstitialSize interstitialSize = adRequest.getInterstitialSize();
                if (interstitialSize == null) {
                    interstitialSize = InterstitialSize.DEFAULT_INTERSTITIAL_SIZE;
                }
                width = interstitialSize.getWidth();
                height = interstitialSize.getHeight();
            }

            // Playable content replaces the size with 0 by 0, and the next block adds that content
            // type's battr values to the banner.
            if (AdContentType.PLAYABLE.equals(adRequest.getAdContentType())) {
                width = 0;
                height = 0;
            }

            JSONObject banner = new JSONObject();
            banner.put("w", width);
            banner.put("h", height);
            impObj.put("banner", banner);

            if (AdContentType.PLAYABLE.equals(adRequest.getAdContentType())) {
                JSONArray battr = new JSONArray();
                for (String attr : adRequest.getAdContentType().battr) {
                    battr.put(attr);
                }
                banner.put("battr", battr);
            }
        } else if (adType == AdType.NATIVE) {
            // A native impression lists the api frameworks and blocked attributes from
            // NativeImpConfig, and its request field is the literal string "request".
            JSONObject nativeObj = new JSONObject();
            JSONArray api = new JSONArray();
            JSONArray battr = new JSONArray();
            for (String apiFramework : NativeImpConfig.apiFrameworks) {
                api.put(apiFramework);
            }
            for (String blockedAttribute : NativeImpConfig.blockedAttributes) {
                battr.put(blockedAttribute);
            }
            nativeObj.put("api", api);
            nativeObj.put("battr", battr);
            nativeObj.put("request", "request");
            impObj.put("native", nativeObj);
        } else if (AdType.VIDEO.equals(adType) || AdType.REWARDED_VIDEO.equals(adType)) {
            VideoSize videoSize = adRequest.getVideoSize();
            if (videoSize == null) {
                videoSize = VideoSize.DEFAULT_VIDEO_SIZE;
            }

            // Fixed constraints: bitrate from 300 to 1500 and duration from 5 to 30, with skipmin
            // 15 and skipafter 5, while ext.skip is sent as "0".
            int linearity = 1;
            int minBitrate = 300;
            int maxBitrate = 1500;
            int minDuration = 5;
            int maxDuration = 30;
            int pos = 1;
            int maxExtended = 0;
            int skipMin = 15;
            int skipAfter = 5;
            String[] mimes = new String[]{"video/x-flv", "video/mp4"};
            int[] protocols = new int[]{2, 3};
            int[] companionTypes = new int[]{2, 3};

            int w = videoSize.getWidth();
            int h = videoSize.getHeight();

            JSONObject videoObj = new JSONObject();
            JSONArray mimesArray = new JSONArray();
            JSONArray proArray = new JSONArray();
            JSONArray castingArray = new JSONArray();
            videoObj.put("boxingallowed", true);

            int len2 = mimes.length;
            for (int i3 = 0; i3 < len2; ++i3) {
                mimesArray.put(mimes[i3]);
            }
            int protocolCount = protocols.length;
            int i4 = 0;
            for (i4 = 0; i4 < protocolCount; ++i4) {
                int protocol = protocols[i4];
                proArray.put(protocol);
            }
            int castCount = companionTypes.length;
            int i5 = 0;
            for (i5 = 0; i5 < castCount; ++i5) {
                int casting = companionTypes[i5];
                castingArray.put(casting);
            }

            videoObj.put("mimes", mimesArray);
            JSONObject ext = new JSONObject();
            ext.put("skip", "0");
            if (AdType.REWARDED_VIDEO.equals(adType)) {
                ext.put("videotype", "rewarded");
            } else {
                ext.put("videotype", "");
            }
            videoObj.put("ext", ext);
            videoObj.put("w", w);
            videoObj.put("h", h);
            videoObj.put("linearity", linearity);
            videoObj.put("maxbitrate", maxBitrate);
            videoObj.put("maxduration", maxDuration);
            videoObj.put("maxextended", maxExtended);
            videoObj.put("minbitrate", minBitrate);
            videoObj.put("minduration", minDuration);
            videoObj.put("pos", pos);
            videoObj.put("protocol", proArray);
            videoObj.put("companiontype", castingArray);
            videoObj.put("skipmin", skipMin);
            videoObj.put("skipafter", skipAfter);
            impObj.put("video", videoObj);
        }

        // instl is 1 only for INTERSTITIAL and is then forced back to 0 for playable content. For
        // example, a playable interstitial sends 0.
        impObj.put("displaymanagerver", String.valueOf(1));
        impObj.put("instl", adType == AdType.INTERSTITIAL ? 1 : 0);

        if (AdContentType.PLAYABLE.equals(adRequest.getAdContentType())) {
            impObj.put("instl", 0);
        }

        // imp always holds exactly one entry. For an ad type outside the handled branches, that
        // entry has only displaymanagerver and instl.
        imp.put(impObj);

        JSONObject user = new JSONObject();
        user.put("id", userId);
        String gender = userInfo.gender;
        // gender is sent only when non-empty. userId is put as given.
        if (!TextUtils.isEmpty(gender)) {
            user.put("gender", gender);
        }

        JSONObject publisher = new JSONObject();
        // publisherId must parse as a long. Null or non-numeric text throws NumberFormatException,
        // which JsonBidRequester turns into a null request.
        publisher.put("id", Long.parseLong(publisherId));
        app.put("publisher", publisher);
        String adServerId = "1";
        app.put("ver", adServerId);

        root.put("id", adRequest.getId());
        root.put("app", app);
        root.put("device", device_);
        root.put("imp", imp);
        root.put("user", user);

        return root;
    }
}
