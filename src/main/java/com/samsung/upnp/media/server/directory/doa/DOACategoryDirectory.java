/*
 * Keeps a restricted directory's item nodes in step with the recorded media of one category
 * (image, audio or video) held in a database whose instance is stored statically and shared by
 * every instance. The constructor starts a background handler thread, and update() posts a sync
 * job to it. That job drops item nodes no database entry matches (import items excepted) and adds
 * nodes for unmatched entries. It then resets the child count, bumps the content directory's
 * system update ID if anything changed, and notifies an optional listener.
 */
package com.samsung.upnp.media.server.directory.doa;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.samsung.api.ContentsDirectoryUpdatedListener;
import com.samsung.upnp.media.server.ContentDirectory;
import com.samsung.upnp.media.server.Directory;
import com.samsung.upnp.media.server.object.item.ImportItemNode;
import com.samsung.upnp.media.server.object.item.ItemNode;
import com.samsung.upnp.media.server.object.item.sat.DOARecordedItemNode;
import com.samsung.upnp.media.server.object.item.sat.DOAResourceProperty;

public class DOACategoryDirectory extends Directory
{

	private static final String NAME = "DOA";
	
	private static DOADatabase doaDatabase = null; 
	public static final int IMAGE = 0;
	public static final int AUDIO = 1;
	public static final int VIDEO = 2;
	
	///////////////////////////////////////
	//Thread
	///////////////////////////////////////
	HandlerThread updateThread = null;
	Handler updateHandler = null;
	
	private int type = -1;
	private ContentsDirectoryUpdatedListener cduListener;
	
	public DOACategoryDirectory (String name, int type)
	{
		super (name);
		updateThread = new HandlerThread("Contents Updater");
		updateHandler = null;
		
		doaDatabase = DOADatabase.getInstance();
		this.type = type;
		setRestricted(1);
		startThread();
	}
		
	/**
	 * Returns null when the database fails to open or the type matches none of the three
	 * constants, and update() then skips the sync.
	 */
	private DOARecordedInfo[] getCurrentRecordedInfos() {
		DOARecordedInfo [] infos = null;
		if (doaDatabase.open()) {
			switch (type) {
			case IMAGE:
				infos = doaDatabase.getImageRecordedInfos();
				break;
			case AUDIO:
				infos = doaDatabase.getAudioRecordedInfos();
				break;
			case VIDEO:
				infos = doaDatabase.getVideoRecordedInfos();
				break;
			}
			doaDatabase.close();
		}
		return infos;
	}
	
	/**
	 * Array length equals the child count; non-item children leave null slots, which both sync
	 * loops skip.
	 */
	private ItemNode[] getRecordedItemNodes() {
		int nNodes = getNContentNodes();
		ItemNode[] nodes = new ItemNode[nNodes];
		for (int i = 0; i < nNodes; i++) {
			if (getContentNode(i) instanceof ItemNode)
				nodes[i] = (ItemNode)getContentNode(i);
		}
		return nodes;
	}
	
	private void startThread()
	{
		updateThread.start();
		
		// getLooper waits until the thread has prepared its looper and returns null only if the
		// thread is not alive, in which case no handler is created.
		Looper looper = updateThread.getLooper();
		if (looper == null)
			return;
		
		updateHandler = new Handler(looper);
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		// Stops the update thread's looper once this directory is garbage-collected.
		updateThread.quit();
		
		super.finalize();
	}

	public int getType() {
		return type;
	}
	
	public void setContentsDirectoryUpdatedListener(ContentsDirectoryUpdatedListener listener) {
		cduListener = listener;
	}
	
	// Syncs the content nodes with the recorded infos in the database on the update thread.
	@Override
	public void update() 
	{
		updateHandler.post(new Runnable() {
			public void run() {
				ItemNode nodes[] = getRecordedItemNodes();
				DOARecordedInfo infos[] = getCurrentRecordedInfos();
				if (infos == null)
					return;
				
				// Both passes compare against the snapshot taken before any change, so removals
				// and additions inside the loops don't shift the indices being compared.
				int nNodes = nodes.length;
				int nInfos = infos.length;
				boolean updatedDir = false;
				
				for (int i = 0; i < nNodes; i++) {
					boolean isExist = false;
					for (int j = 0; j < nInfos; j++) {
						if (nodes[i] != null && nodes[i].equals(infos[j])) {
							isExist = true;
							break;
						}
					}
					if (isExist == false) {
						// Import items are kept even though no database entry matches them.
						if (nodes[i] != null && !(nodes[i] instanceof ImportItemNode)) {
							removeContentNode(nodes[i]);
							updatedDir = true;
						}
					}
				}
				
				for (int i = 0; i < nInfos; i++){
					boolean isExist = false;
					for (int j = 0; j < nNodes; j++) {
						if (nodes[j] != null && nodes[j].equals(infos[i])) {
							isExist = true;
							break;
						}
					}
					if (isExist == false) {
						DOARecordedItemNode new_node = new DOARecordedItemNode(infos[i]);
						addContentNode(new_node);
						// Resource properties are built only after the node has joined the
						// directory.
						DOAResourceProperty.buildDOAResourceProperty(new_node, infos[i]);
						
						updatedDir = true;
					}
				}
				
				// Counted after both passes, e.g. 3 nodes with 1 removed and 2 added gives 4.
				nNodes = getNContentNodes(); 
				setChildCount(nNodes);
				
				if (updatedDir) {
					ContentDirectory dir = getContentDirectory();
					if (dir != null)
						dir.updateSystemUpdateID();
				}
				
				// The listener is called even when nothing changed, with false and the current
				// count.
				if (cduListener != null)
					cduListener.updatedDirectory(updatedDir, nNodes);
			}
		});		
	}
}
