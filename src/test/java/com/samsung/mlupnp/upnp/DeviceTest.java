package com.samsung.mlupnp.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static com.samsung.mlupnp.upnp.ControlPoint.LOCALHOST;
import static com.samsung.mlupnp.upnp.ControlPoint.callbackServer;
import static com.samsung.mlupnp.upnp.ControlPoint.header;
import static com.samsung.mlupnp.upnp.ControlPoint.receive;
import static com.samsung.mlupnp.upnp.ControlPoint.search;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A device of a small description and SCPD, started on loopback, as a control point sees it:
 * SSDP search, description, SOAP control and GENA events.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:AdderTestDevice:1";
    private static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:Adder:1";

    private Device device;
    private String localAddress;

    @Before
    public void startDevice() throws Exception {
        device = new Device();
        device.loadDescription(getClass().getResourceAsStream("description.xml"));
        Service adder = device.getService(SERVICE_TYPE);
        adder.loadSCPD(getClass().getResourceAsStream("adder.xml"));
        adder.setActionListener(action -> {
            localAddress = action.getActionRequest().getLocalAddress();
            int sum = action.getArgument("A").getIntegerValue()
                    + action.getArgument("B").getIntegerValue();
            if (sum < 0) {
                action.setStatus(702, "Negative sum");
                return false;
            }
            action.setArgumentValue("Sum", Integer.toString(sum));
            return true;
        });
        assertTrue(device.start(LOCALHOST));
    }

    @After
    public void stopDevice() {
        device.stop();
    }

    @Test
    public void servesSearchDescriptionControlAndEvents() throws Exception {
        String location = search(DEVICE_TYPE);
        assertEquals(device.getLocation(), location);
        String description = http("GET " + URI.create(location).getPath() + " HTTP/1.1\r\n\r\n");
        assertTrue(description, description.startsWith("HTTP/1.1 200"));
        assertTrue(description, description.contains("<friendlyName>Adder</friendlyName>"));

        String sum = soap("Add", "<A>2</A><B>3</B>");
        assertTrue(sum, sum.startsWith("HTTP/1.1 200") && sum.contains("<Sum>5</Sum>"));
        assertEquals(LOCALHOST, localAddress);
        String fault = soap("Add", "<A>2</A><B>-5</B>");
        assertTrue(fault, fault.startsWith("HTTP/1.1 500") && fault.contains("<errorCode>702</errorCode>")
                && fault.contains("<errorDescription>Negative sum</errorDescription>"));

        try (ServerSocket callback = callbackServer()) {
            String sid = header(subscribe(callback, 60), "SID");
            String initial = receive(callback);
            assertEquals(sid, header(initial, "SID"));
            assertEquals("0", header(initial, "SEQ"));
            assertTrue(initial, initial.contains("<Total>0</Total>"));

            device.getStateVariable("Total").setValue("42");
            String event = receive(callback);
            assertEquals("1", header(event, "SEQ"));
            assertTrue(event, event.contains("<Total>42</Total>"));
        }
    }

    @Test
    public void unknownActionIsAFault() throws Exception {
        String fault = soap("Subtract", "<A>2</A><B>3</B>");
        assertTrue(fault, fault.startsWith("HTTP/1.1 500") && fault.contains("<errorCode>401</errorCode>"));
    }

    @Test
    public void expiredSubscriptionGetsNoEventAndNoRenewal() throws Exception {
        try (ServerSocket expiring = callbackServer(); ServerSocket live = callbackServer()) {
            String sid = header(subscribe(expiring, 1), "SID");
            receive(expiring);
            subscribe(live, 60);
            receive(live);
            Thread.sleep(1500);

            device.getStateVariable("Total").setValue("7");
            assertTrue(receive(live).contains("<Total>7</Total>"));
            // Events leave one at a time in order, so one for the expired subscriber would be here.
            expiring.setSoTimeout(300);
            try {
                expiring.accept().close();
                fail("event sent to an expired subscriber");
            } catch (SocketTimeoutException expected) {
            }
            String renewal = http("SUBSCRIBE /adder/event HTTP/1.1\r\nSID: " + sid
                    + "\r\nTIMEOUT: Second-60\r\n\r\n");
            assertTrue(renewal, renewal.startsWith("HTTP/1.1 412"));
        }
    }

    private String soap(String action, String arguments) throws IOException {
        return ControlPoint.soap(device.getLocation(), "/adder/control", SERVICE_TYPE, action,
                arguments);
    }

    private String subscribe(ServerSocket callback, int timeout) throws IOException {
        return ControlPoint.subscribe(device.getLocation(), "/adder/event", callback, timeout);
    }

    private String http(String request) throws IOException {
        return ControlPoint.http(device.getLocation(), request);
    }
}
