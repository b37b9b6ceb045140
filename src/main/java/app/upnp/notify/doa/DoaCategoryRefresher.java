/*
 * Reconciles a category directory's child item nodes with its current list of recorded infos, as a
 * Runnable. A first pass removes nodes that no info matches, and a second pass adds a new node for
 * each info that no node matches; a match is ItemNode.equals against the info object. Afterwards
 * it stores the directory's child count, raises the content directory's system update ID if
 * anything changed, and reports the change flag and count to the directory's updated listener.
 */
package app.upnp.notify.doa;

import com.samsung.mlupnp.upnp.media.server.ContentDirectory;
import com.samsung.mlupnp.upnp.media.server.directory.doa.DOACategoryDirectory;
import com.samsung.mlupnp.upnp.media.server.directory.doa.DOARecordedInfo;
import com.samsung.mlupnp.upnp.media.server.object.item.ImportItemNode;
import com.samsung.mlupnp.upnp.media.server.object.item.ItemNode;
import com.samsung.mlupnp.upnp.media.server.object.item.sat.DOARecordedItemNode;
import com.samsung.mlupnp.upnp.media.server.object.item.sat.DOAResourceProperty;

public class DoaCategoryRefresher implements Runnable {

    public final DOACategoryDirectory directory;

    public DoaCategoryRefresher(DOACategoryDirectory directory) {
        this.directory = directory;
    }

    @Override
    public void run() {
        ItemNode[] childNodes = DOACategoryDirectory.collectItemNodesOf(directory);
        DOARecordedInfo[] doaRecordedInfos = DOACategoryDirectory.loadRecordedInfosOf(directory);
        // A null info list returns before any node is touched, so neither the child count nor the
        // listener is updated; an empty array instead removes every non-imported node.
        if (doaRecordedInfos == null) {
            return;
        }
        int nItemNodes = childNodes.length;
        int nDoaRecordedInfos = doaRecordedInfos.length;
        boolean isDeleted = false;
        int i = 0;
        // Remove nodes that no longer have a recorded info (imported items are kept)
        while (i < nItemNodes) {
            boolean isExist = false;
            for (int j = 0; j < nDoaRecordedInfos; j++) {
                if (childNodes[i] != null && childNodes[i].equals(doaRecordedInfos[j])) {
                    isExist = true;
                    break;
                }
            }
            if (childNodes[i] != null && !(isExist || (childNodes[i] instanceof ImportItemNode))) {
                directory.removeContentNode(childNodes[i]);
                isDeleted = true;
            }
            i++;
        }
        // Add nodes for recorded infos that have no node yet
        for (i = 0; i < nDoaRecordedInfos; i++) {
            boolean isExist = false;
            for (int j = 0; j < nItemNodes; j++) {
                if (childNodes[j] != null && childNodes[j].equals(doaRecordedInfos[i])) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                DOARecordedItemNode doaRecordedItemNode = new DOARecordedItemNode(doaRecordedInfos[i]);
                directory.addContentNode(doaRecordedItemNode);
                DOAResourceProperty.buildDOAResourceProperty(doaRecordedItemNode, doaRecordedInfos[i]);
                // The same flag is set for additions as for removals, so it ends true if any node
                // was added or removed.
                isDeleted = true;
            }
        }
        // The count is read back from the directory after both passes rather than computed; for
        // example, 5 nodes with 2 removed and 1 added gives 4.
        int nCurrentChildren = directory.getNContentNodes();
        directory.setChildCount(nCurrentChildren);
        boolean isChanged2 = isDeleted;
        if (isChanged2) {
            ContentDirectory contentDirectory = directory.getContentDirectory();
            if (contentDirectory != null) {
                contentDirectory.updateSystemUpdateID();
            }
        }
        // The listener is called even when nothing changed, receiving false and the current count.
        if (DOACategoryDirectory.getUpdatedListenerOf(directory) != null) {
            DOACategoryDirectory.getUpdatedListenerOf(directory).updatedDirectory(isChanged2, nCurrentChildren);
        }
    }
}
