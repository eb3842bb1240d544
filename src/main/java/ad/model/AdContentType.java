package ad.model;

/**
 * what an ad request asks for beside its ad type; battr is sent in the bid request's banner object
 */
public enum AdContentType {
    // battr lists the creative attributes a request blocks: a playable blocks none, so user interactive (13) ones answer
    PLAYABLE(new String[]{});

    /**
     * Each constant shares one array, so a write to it changes every request of that content type.
     */
    public final String[] battr;

    AdContentType(String[] battr) {
        this.battr = battr;
    }
}
