/*
 * Replacement for PRDownloader's request builder (see com.downloader.PRDownloader).
 */
package com.downloader.request;

/**
 * Offers only build(); PRDownloader's builder also has setTag and setPriority.
 */
public class DownloadRequestBuilder {
    private final String mUrl;
    private final String mDirPath;
    private final String mFileName;

    public DownloadRequestBuilder(String url, String dirPath, String fileName) {
        mUrl = url;
        mDirPath = dirPath;
        mFileName = fileName;
    }

    public DownloadRequest build() {
        return new DownloadRequest(mUrl, mDirPath, mFileName);
    }
}
