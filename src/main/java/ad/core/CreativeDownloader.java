/*
 * Downloads an offer's creative into the app's cache directory and returns the local file, reusing
 * a valid file that is already there. The URL is turned into a file name, and on a cache miss the
 * bytes are streamed from the dispatcher's FeedClient into that file in 8 KB chunks. A failed
 * write deletes the partial file and returns null.
 */
package ad.core;

import ad.bidding.AdEventDispatcher;
import ad.bidding.FeedClient;
import ad.device.DeviceCache;
import ad.request.AdRenderer;
import ad.request.CreativeStream;
import ad.request.Offer;
import ad.log.Logger;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从后台服务器下载广告内容
 */
public class CreativeDownloader {

    /**
     * 广告内容提供器
     */
    public final AdRenderer fetcher;

    public CreativeDownloader(AdRenderer fetcher) {
        this.fetcher = fetcher;
    }

    /**
     * 下载图片或者视频素材
     */
    public File downloadCreative(Context context, Offer offer, String url) {
        String safeFileName = url.replaceAll("[^a-zA-Z0-9.\\-]", "_");
        File video = new File(context.getCacheDir(), safeFileName);
        if (DeviceCache.isValidFile(video)) {
            // 检查本地是否有内容，如果有就直接返回文件
            return video;
        }

        // 如果本地没有，那么就需要去服务器上下载了
        CreativeStream stream = ((FeedClient) ((AdEventDispatcher) this.fetcher).responseTransformer)
                .downloadCreative(url);
        // A null stream means the download could not be opened, and the caller gets null.
        if (stream == null) {
            Logger.log(Log.ERROR, "error downloading creative, url=" + url + ", offer=" + offer);
            return null;
        }

        Logger.log(Log.INFO, "starting creative download from url=" + url);

        boolean success = false;
        InputStream videoStream = stream.stream;
        long videoSize = stream.length;
        // A stream that reports a length of zero or less is never read and ends as a failure
        // below.
        if (videoSize > 0) {
            OutputStream out = null;
            try {
                // read in chunks and write to file
                byte[] b = new byte[8 * 1024];
                long totalSize = 0;
                int read;
                out = new FileOutputStream(video);
                // Only the bytes actually read in each pass are written, so a short final chunk
                // does not write stale buffer contents.
                while ((read = videoStream.read(b)) != -1) {
                    out.write(b, 0, read);
                    totalSize += read;
                    Logger.log(Log.DEBUG, "file download: " + totalSize + " of " + videoSize);
                }
                out.flush();
                success = true;
            } catch (IOException ex) {
                Logger.log(Log.ERROR, "error saving file, file=" + video + ", size=" + videoSize);
                ex.printStackTrace();
            } finally {
                // close streams
                DeviceCache.closeQuietly(videoStream);
                DeviceCache.closeQuietly(out);
            }
            // 保存失败时删除不完整的文件
            if (!success && video.exists()) {
                // The partial file is deleted so that later calls do not reuse an incomplete
                // creative from the cache.
                if (video.delete()) {
                    Logger.log(Log.DEBUG, "file " + video.getName() + " deleted successfully");
                } else {
                    Logger.log(Log.DEBUG, "error deleting " + video.getName());
                }
            }
        }

        // 下载成功的话，就返回文件，否则就返回null
        if (!success) {
            Logger.log(Log.ERROR, "error saving fetched creative, url=" + url + ", offer=" + offer);
            return null;
        }

        return video;
    }
}
