/*
 * Sends one event notification to a subscriber as a Runnable, so the post can run off the caller's
 * thread. The constructor captures the service, subscriber, SID, event name, URL and timeout, and
 * run builds the request from them and posts it.
 */
package app.upnp.notify;

import com.samsung.mlupnp.upnp.Service;
import com.samsung.mlupnp.upnp.event.NotifyRequest;
import com.samsung.mlupnp.upnp.event.Subscriber;

public class NotifyTask implements Runnable {

    public final Service service;
    public final Subscriber subscriber;
    public final String sid, eventName, url;
    public final int timeout;

    public NotifyTask(Service service, Subscriber subscriber,
                      String sid, String eventName, String url, int timeout) {
        this.service = service;
        this.subscriber = subscriber;
        this.sid = sid;
        this.eventName = eventName;
        this.url = url;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        System.out.println("UPNP CHECK NEW THREAD");
        NotifyRequest req = new NotifyRequest();
        req.setRequest(subscriber, sid, eventName);
        req.post(url, timeout);
        // The count is raised only after post returns, so an exception thrown by post leaves it
        // unchanged.
        subscriber.incrementNotifyCount();
    }
}
