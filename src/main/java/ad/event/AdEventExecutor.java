package ad.event;

/**
 * receives what happens to a shown ad: progress on screen, clicks, close, video end
 */
public interface AdEventExecutor {
    void onProgress(long shownSince, long now);

    void onClick();

    void onCloseClicked();

    void onHidden(long shownSince, long now);

    void onVideoCompleted();

    void onVideoRewarded();
}
