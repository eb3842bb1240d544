package ad.model;

/**
 * what an ad request asks for beside its ad type; battr is sent in the bid request's banner object
 */
public enum AdContentType {
    // OpenRTB creative attribute 13: user interactive (e.g. embedded games)
    PLAYABLE(new String[]{"13"});

    public final String[] battr;

    AdContentType(String[] battr) {
        this.battr = battr;
    }
}
