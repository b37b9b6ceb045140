/*
 * Runs a repeating job on the given Looper's thread for messages whose what is 0x3E9; other
 * message codes are ignored. Each such message first expires imported items whose lifetime has run
 * out, then either publishes the system update ID or waits out the configured interval. Every
 * handled message schedules the next one, so the cycle starts only once some caller sends the
 * first 0x3E9 message and continues from then on.
 */
package app.upnp.notify.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.mlupnp.upnp.media.server.ContentDirectory;
import com.samsung.mlupnp.upnp.media.server.object.ContentNode;
import com.samsung.mlupnp.upnp.media.server.object.ResourceProperty;
import com.samsung.mlupnp.upnp.media.server.object.item.ImportItemNode;

public class SystemUpdateHandler extends Handler {

    public final ContentDirectory directory;

    public SystemUpdateHandler(ContentDirectory directory, Looper looper) {
        super(looper);
        this.directory = directory;
    }

    @Override
    public void handleMessage(Message msg) {
        int tmpUpdateID;
        long curTime;
        if (msg.what == 0x3E9) {
            tmpUpdateID = directory.getSystemUpdateID();
            curTime = System.currentTimeMillis();
            // Expire imported items whose lifetime has run out
            for (int n = directory.n.size(); n >
                    0; n--) {
                // The index counts down from the end, so removing the current item from the list
                // does not shift any item not yet visited.
                ImportItemNode linkItemNode = directory.n.get(n - 1);
                if (linkItemNode != null) {
                    linkItemNode.reduceLifeTime(curTime);
                    if (!linkItemNode.isPostAble()) {
                        ContentNode containerNode = directory.findContainerNodeByUPnPClass(linkItemNode.getUPnPClass());
                        if (containerNode != null) {
                            containerNode.removeContentNode(linkItemNode);
                        }
                        directory.n.remove(linkItemNode);
                        ResourceProperty res = linkItemNode.getDefaultResource();
                        if (res != null) {
                            res.deleteContent();
                        }
                    }
                }
            }
            // When the elapsed difference is under the interval, the message is re-sent after the
            // remainder and nothing is published; for example, an interval of 2000 ms with 500 ms
            // elapsed gives a 1500 ms delay.
            if (curTime - ContentDirectory.a(directory) < directory.getSystemUpdateIDInterval()) {
                sendEmptyMessageDelayed(0x3E9, directory.getSystemUpdateIDInterval() - (curTime - ContentDirectory.a(directory)));
                return;
            }
            if (ContentDirectory.b(directory) != tmpUpdateID) {
                ContentDirectory.c(directory).setValue(tmpUpdateID);
                ContentDirectory.a(directory, tmpUpdateID);
                ContentDirectory.a(directory, System.currentTimeMillis());
            }
            // Whether or not a new value was written, the next check is scheduled a full interval
            // later.
            sendEmptyMessageDelayed(0x3E9, directory.getSystemUpdateIDInterval());
        }
    }
}
