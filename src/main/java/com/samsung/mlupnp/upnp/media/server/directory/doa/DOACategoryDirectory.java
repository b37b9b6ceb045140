/*
 * Presents one media category (image, audio or video) as a directory filled from the DOADatabase,
 * and refreshes it on a background thread. The constructor starts a dedicated HandlerThread and
 * builds a handler on its looper. update() posts a DoaCategoryRefresher built from this directory
 * to that handler. The refresh therefore runs off the caller's thread.
 */
package com.samsung.mlupnp.upnp.media.server.directory.doa;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.upnp.notify.doa.DoaCategoryRefresher;

import com.samsung.mlupnp.api.ContentsDirectoryUpdatedListener;
import com.samsung.mlupnp.upnp.media.server.Directory;
import com.samsung.mlupnp.upnp.media.server.object.item.ItemNode;

public class DOACategoryDirectory extends Directory {

	public static final int IMAGE = 0;
	public static final int AUDIO = 1;
	public static final int VIDEO = 2;

	/**
	 * Static, so every instance shares it, and each constructor overwrites it with whatever
	 * DOADatabase.getInstance() returns.
	 */
	public static DOADatabase database;
	/**
	 * Chooses the query that loadRecordedInfos runs. Any value other than IMAGE, AUDIO or VIDEO
	 * makes it return null.
	 */
	public int type = -1;

	public ContentsDirectoryUpdatedListener contentsDirectoryUpdatedListener;
	public HandlerThread updaterThread = new HandlerThread("Contents Updater");
	public Handler updateHandler = null;

	public DOACategoryDirectory(String name, int type) {
		super(name);

		database = DOADatabase.getInstance();
		this.type = type;
		setRestricted(1);
		// Started during construction so that update() has a handler to post to.
		startUpdateThread();
	}

	// Accessors used by the background refresher task
	public static ItemNode[] collectItemNodesOf(DOACategoryDirectory directory) {
		return directory.collectItemNodes();
	}

	public static DOARecordedInfo[] loadRecordedInfosOf(DOACategoryDirectory directory) {
		return directory.loadRecordedInfos();
	}

	public static ContentsDirectoryUpdatedListener getUpdatedListenerOf(DOACategoryDirectory directory) {
		return directory.contentsDirectoryUpdatedListener;
	}

	public int getType() {
		return type;
	}

	public final void startUpdateThread() {
		updaterThread.start();

		Looper updateLooper = updaterThread.getLooper();
		// getLooper returns null if the thread is not alive. In that case updateHandler stays
		// null.
		if (updateLooper == null)
			return;
		updateHandler = new Handler(updateLooper);
	}

	@Override
	public void finalize() throws Throwable {
		// Stops the updater thread's looper when the instance is finalized.
		updaterThread.quit();
		super.finalize();
	}

	public final DOARecordedInfo[] loadRecordedInfos() {
		DOARecordedInfo[] recordedInfos = null;

		// If open() fails, no query runs and null is returned. The database is only closed after a
		// successful open.
		if (database.open()) {
			switch (type) {
			case IMAGE:
				recordedInfos = database.getImageRecordedInfos();
				break;
			case AUDIO:
				recordedInfos = database.getAudioRecordedInfos();
				break;
			case VIDEO:
				recordedInfos = database.getVideoRecordedInfos();
				break;
			}
			database.close();
		}
		return recordedInfos;
	}

	// Entries that are not item nodes stay null
	public final ItemNode[] collectItemNodes() {
		// The result has one slot per content node, so index i matches content node i. For
		// example, with 3 nodes where node 1 is not an ItemNode, the result is [node0, null,
		// node2].
		int itemCount = getNContentNodes();
		ItemNode itemNodes[] = new ItemNode[itemCount];
		ItemNode itenNode = null;
		for (int i = 0; i < itemCount; i++) {
			if (getContentNode(i) instanceof ItemNode) {
				itenNode = (ItemNode) getContentNode(i);
				itemNodes[i] = itenNode;
			}
		}
		return itemNodes;
	}

	public void setContentsDirectoryUpdatedListener(ContentsDirectoryUpdatedListener contentsDirectoryUpdatedListener) {
		this.contentsDirectoryUpdatedListener = contentsDirectoryUpdatedListener;
	}

	@Override
	public void update() {
		// Returns at once. The refresh runs later on the updater thread.
		updateHandler.post(new DoaCategoryRefresher(this));
	}
}
