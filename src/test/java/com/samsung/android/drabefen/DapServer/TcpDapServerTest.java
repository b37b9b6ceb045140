/*
 * Runs the DAP server on a free loopback port and talks to it through a plain socket as a head
 * unit would, sending attestation request XML and reading until the closing response tag. Each
 * test first waits until the server accepts requests, then checks the result code and, for each
 * attestation, a chain of SHA-1 PCR extensions, a quote built from that PCR and the test's nonce,
 * and an RSA signature by the device certificate's key. The nonce and the socket are set up in
 * connect and used by request and verify, and the PCR chain carries from one request to the next
 * on the same connection.
 */
package com.samsung.android.drabefen.DapServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** A head unit on loopback asks the program's DAP server to attest its components. */
@RunWith(RobolectricTestRunner.class)
public class TcpDapServerTest {

    /**
     * Twenty random bytes, the length of a SHA-1 digest, refilled before each test; request sends
     * them base64 encoded and verify expects them as the last 20 bytes of every quote.
     */
    private final byte[] nonce = new byte[20];

    private Socket headUnit;

    @Before
    public void connect() throws Exception {
        new SecureRandom().nextBytes(nonce);
        TcpDapServer server = new TcpDapServer(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, which the next line reads back from the bound
        // server socket.
        server.startDapServer("127.0.0.1", 0);
        headUnit = new Socket("127.0.0.1", server.mTcpServer.mServerSocket.getLocalPort());
        // A 30 second read timeout makes a missing response fail the test with a socket timeout
        // instead of hanging it.
        headUnit.setSoTimeout(30000);
        // Requests are answered once the certificate check queued by the constructor has passed.
        for (int i = 0; i < 600 && !accepting(server); i++) {
            // At most 600 polls of 50 ms, about 30 seconds, before the assertion below gives up.
            Thread.sleep(50);
        }
        assertTrue(accepting(server));
    }

    private static boolean accepting(TcpDapServer server) {
        // Reads the flag while holding server.mLock, so the read is ordered with any write made
        // under that lock.
        synchronized (server.mLock) {
            return server.mAcceptDapRequest;
        }
    }

    @After
    public void disconnect() throws Exception {
        headUnit.close();
    }

    private Element request(String trustRoot, String componentId) throws Exception {
        String xml = "<attestationRequest><version><majorVersion>1</majorVersion>"
                + "<minorVersion>1</minorVersion></version><trustRoot>" + trustRoot
                + "</trustRoot><nonce>" + Base64.getEncoder().encodeToString(nonce)
                + "</nonce><componentID>" + componentId + "</componentID></attestationRequest>";
        // No length prefix or terminator is sent; the request is just the raw XML bytes.
        headUnit.getOutputStream().write(xml.getBytes(UTF_8));
        InputStream in = headUnit.getInputStream();
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Decodes the whole buffer again after each read and stops once the closing tag is
        // present, so a response split over several reads is joined before it is parsed.
        while (!response.toString("UTF-8").contains("</attestationResponse>")) {
            int n = in.read(buffer);
            // A read of -1 at end of stream fails here instead of looping forever; a server that
            // stays silent ends with the socket timeout.
            assertTrue(n > 0);
            response.write(buffer, 0, n);
        }
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(response.toByteArray())).getDocumentElement();
    }

    private static String text(Element element, String tag) {
        // Takes the first matching descendant; a missing tag gives a null item and so a
        // NullPointerException.
        return element.getElementsByTagName(tag).item(0).getTextContent();
    }

    private static byte[] base64(Element element, String tag) {
        return Base64.getDecoder().decode(text(element, tag));
    }

    /**
     * Hashes the parts concatenated in order, so sha1(old, evidence) is the SHA-1 of old followed
     * by evidence.
     */
    private static byte[] sha1(byte[]... parts) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        for (byte[] part : parts) {
            sha1.update(part);
        }
        return sha1.digest();
    }

    /**
     * Checks each attestation as a head unit does: the PCR is the old value extended with the
     * evidence, the quote holds that PCR and the nonce, and the device key signed it. Returns the
     * last PCR.
     */
    private byte[] verify(Element response, int components, byte[] pcr) throws Exception {
        assertEquals("0", text(response, "result"));
        X509Certificate device = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(
                        new ByteArrayInputStream(base64(response, "deviceCertificate")));
        NodeList attestations = response.getElementsByTagName("attestation");
        assertEquals(components, attestations.getLength());
        for (int i = 0; i < components; i++) {
            Element attestation = (Element) attestations.item(i);
            byte[] oldValue = base64(attestation, "oldValue");
            // A null pcr skips the link to an earlier request; within one response each oldValue
            // must equal the PCR computed for the attestation before it.
            if (pcr != null) {
                assertArrayEquals(pcr, oldValue);
            }
            byte[] evidence = (text(attestation, "componentID") + text(attestation, "URL"))
                    .getBytes(UTF_8);
            // Evidence is componentID followed by URL in UTF-8; when an applicationPublicKey is
            // present, its own SHA-1 is appended after the evidence before hashing.
            pcr = attestation.getElementsByTagName("applicationPublicKey").getLength() == 0
                    ? sha1(oldValue, evidence)
                    : sha1(oldValue, evidence, sha1(base64(attestation, "applicationPublicKey")));
            // 29 bytes: a 2-byte selection size of 3, the 3 selection bytes, a 4-byte value length
            // of 20, then the 20-byte PCR.
            byte[] composite = ByteBuffer.allocate(29).putShort((short) 3)
                    .put(new byte[] {0, 4, 0}).putInt(20).put(pcr).array();
            byte[] quoteInfo = base64(attestation, "quoteInfo");
            // 48 bytes: 8 fixed header bytes, the 20-byte SHA-1 of the composite, then the 20-byte
            // nonce; the server's quoteInfo must match byte for byte.
            assertArrayEquals(ByteBuffer.allocate(48)
                    .put(new byte[] {1, 1, 0, 0, 'Q', 'U', 'O', 'T'}).put(sha1(composite))
                    .put(nonce).array(), quoteInfo);
            // The quote signature is checked with the public key of the deviceCertificate parsed
            // above.
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(device);
            signature.update(quoteInfo);
            assertTrue(signature.verify(base64(attestation, "quoteSignature")));
        }
        return pcr;
    }

    @Test
    public void attestsEveryComponentAndThenOneWithQuotesOfTheExtendedPcr() throws Exception {
        // An asterisk asks for every component, six here; the PCR returned by verify must be the
        // oldValue of the single component attested next, so the server keeps extending the same
        // PCR across requests.
        byte[] pcr = verify(request(DapRequest.DAP_CCC_TRUSTROOT, "*"), 6, null);
        verify(request(DapRequest.DAP_CCC_TRUSTROOT, DapRequest.TM_UPNP_SERVER), 1, pcr);
    }

    @Test
    public void answersAWrongTrustRootWith3AndAnUnknownComponentWith4() throws Exception {
        // 32 zero bytes, base64 encoded, used as a trust root other than
        // DapRequest.DAP_CCC_TRUSTROOT.
        String wrongRoot = Base64.getEncoder().encodeToString(new byte[32]);
        assertEquals("3", text(request(wrongRoot, "*"), "result"));
        assertEquals("4", text(request(DapRequest.DAP_CCC_TRUSTROOT, "TerminalMode:Unknown"),
                "result"));
    }
}
