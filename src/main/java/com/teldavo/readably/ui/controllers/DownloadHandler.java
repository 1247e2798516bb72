/*
 * Passes download events that arrive on the given Looper's thread to a DownloadListener. Code 1111
 * reports a running byte count. Code 1110 reports one finished feed item, with its image and video
 * paths carried as a Pair of Strings in obj.
 */
package com.teldavo.readably.ui.controllers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

public final class DownloadHandler extends Handler {
    private DownloadListener listener;

    public DownloadHandler(Looper looper, DownloadListener downloadListener) {
        super(looper);
        this.listener = downloadListener;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 1111:
                // A progress message is dropped when no listener is set or the message has no data
                // Bundle.
                if (this.listener == null || message.getData() == null) {
                    break;
                }
                this.listener.onDownloadProgress(message.getData().getLong("DOWNLOADED_BYTES"));
                break;
            case 1110:
                // Both the Bundle and the Pair must be present, and obj must be a Pair of Strings,
                // or the casts below throw ClassCastException.
                if (message.getData() == null || message.obj == null) {
                    break;
                }
                String itemId = message.getData().getString("FEED_ITEM_ID");
                String imagePath = (String) ((Pair) message.obj).first;
                String videoPath = (String) ((Pair) message.obj).second;
                long downloadedBytes = message.getData().getLong("DOWNLOADED_BYTES");
                // A missing lead-image flag counts as false.
                boolean hasLeadImage = message.getData().getBoolean("IS_LEAD_IMG", false);
                if (this.listener != null) {
                    this.listener.onItemDownloaded(itemId, imagePath, videoPath, downloadedBytes, hasLeadImage);
                }
                break;
        }
    }

    public interface DownloadListener {
        void onDownloadProgress(long downloadedBytes);
        void onItemDownloaded(String itemId, String imagePath, String videoPath, long offlineImagesTotalBytes, boolean isLeadImage);
    }
}
