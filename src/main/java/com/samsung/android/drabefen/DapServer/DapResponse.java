/*
 * Builds the reply to an attestation request and serializes it as XML. addComponents collects one
 * Attestation per chosen component. getAttestationAndCertificates then has each Attestation
 * capture the value from getPcRValue, extend it with evidence naming the component and its URL,
 * and fetch a quote over the request nonce, after which it loads the device, manufacturer and root
 * certificates through TmsDapServer. formDapXmlResponse writes the version and result and, only
 * for RESULT_SUCCESS, the attestations and certificates. The calls must come in that order, since
 * the success branch encodes byte arrays filled by the earlier steps.
 */
package com.samsung.android.drabefen.DapServer;

import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Xml;

import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.TmsDapServer;
import com.samsung.android.drabefen.util.XmlSigning;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class DapResponse {

    public static final String TAG = "DapResponse";
    /**
     * Version thresholds used when addComponents expands the wildcard: a minor version above
     * TM_DAP_MINOR_VERSION_MIN enables the CDB endpoint and device entries, and
     * TM_DAP_MINOR_VERSION_WFD or higher enables WFD RTSP.
     */
    public static final int TM_DAP_MINOR_VERSION_MIN = 0;
    public static final int TM_DAP_MINOR_VERSION_WFD = 2;
    public static final int TM_DAP_MINOR_VERSION_MAX = 3;
    public static final int TM_DAP_MAJOR_VERSION = 1;
    /**
     * Codes written into the result element; only RESULT_SUCCESS makes formDapXmlResponse add
     * sizeOfSelect, the attestations and the certificates.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_COMPONENT_NOT_EXIST_ATTESTATON_NOT_AVAILBLE = 1;
    public static final int RESULT_VERSION_NOT_SUPPORTED = 2;
    public static final int RESULT_UNKNOWN_TRUST_ROOT = 3;
    public static final int RESULT_UNKNOWN_COMPONENT_ID = 4;
    public static final int RESULT_ATTESTATION_FAILED = 5;



    /**
     * Per-component record: componentID is fixed at construction, and the byte arrays and
     * protoIDUrl are filled by getCompIdAttestation and read back by formXmlResponse.
     */
    static class Attestation {
        public final String componentID;
        public byte[] oldValue;
        public byte[] quoteInfo;
        public byte[] quoteSignature;
        public String protoIDUrl;
        public boolean hasAppPubKey = false;
        public byte[] appPublicKey;

        public Attestation(@NonNull String compId) {
            componentID = compId;
            // Only the UPnP server component carries an application public key; it is loaded here
            // so getCompIdAttestation can hash it into the evidence and formXmlResponse can emit
            // it.
            if (DapRequest.TM_UPNP_SERVER.equals(compId)) {
                appPublicKey = XmlSigning.getUpnpKey();
                hasAppPubKey = true;
            }
        }

        /**
         * Writes one attestation element with its children in a fixed order, and binary fields use
         * Base64 with NO_WRAP so the text has no line breaks. It expects getCompIdAttestation to
         * have returned 0 first, since it encodes the oldValue, quoteInfo and quoteSignature set
         * there.
         */
        public void formXmlResponse(XmlSerializer xmlSerializer) throws IOException {
            xmlSerializer.startTag("","attestation");
            xmlSerializer.startTag("", "componentID");
            xmlSerializer.text(componentID);
            xmlSerializer.endTag("", "componentID");
            xmlSerializer.startTag("", "oldValue");
            xmlSerializer.text(new String(Base64.encode(oldValue, Base64.NO_WRAP), Charset.forName("UTF-8")));
            xmlSerializer.endTag("", "oldValue");
            xmlSerializer.startTag("", "quoteInfo");
            xmlSerializer.text(new String(Base64.encode(quoteInfo, Base64.NO_WRAP), Charset.forName("UTF-8")));
            xmlSerializer.endTag("", "quoteInfo");
            xmlSerializer.startTag("", "quoteSignature");
            xmlSerializer.text(new String(Base64.encode(quoteSignature, Base64.NO_WRAP), Charset.forName("UTF-8")));
            xmlSerializer.endTag("", "quoteSignature");
            xmlSerializer.startTag("", "URL");
            xmlSerializer.text(protoIDUrl);
            xmlSerializer.endTag("", "URL");
            if (hasAppPubKey) {
                xmlSerializer.startTag("", "applicationPublicKey");
                xmlSerializer.text(new String(Base64.encode(appPublicKey, Base64.NO_WRAP), Charset.forName("UTF-8")));
                xmlSerializer.endTag("", "applicationPublicKey");
            }
            xmlSerializer.endTag("","attestation");

        }

        /**
         * Produces this component's attestation in three native steps: capture the current value
         * as oldValue, extend it with the evidence bytes, then request a quote over the request's
         * nonce. It returns -128 if either of the first two steps yields null or a nonzero
         * mRetVal, and otherwise the code from getPcrQuote; quoteInfo and quoteSignature are set
         * only when that code is 0.
         */
        public int getCompIdAttestation(DapRequest dapRequest) {
            TmsDapServer tmsDapResult = (TmsDapServer)TmsDapServer.getPcRValue();
            if(tmsDapResult == null || tmsDapResult.mRetVal != 0){
                // -128 is the failure code used when the native call yields no result or fails.
                return -128;
            }
            // Only the first mBuffer0Len bytes are copied, and this happens before the extension
            // below, so oldValue holds the value from before this component's evidence.
            oldValue = new byte[tmsDapResult.mBuffer0Len];
            System.arraycopy(tmsDapResult.mBuffer0, 0, oldValue, 0, oldValue.length);
            // The URL takes the IP address and ports held statically by TcpDapServer, and UPnP and
            // WFD use the fixed ports 4004 and 7236. A component with no case here, such as
            // TM_SERVER_DEVICE, gets an empty URL.
            switch (componentID) {
                case DapRequest.TM_VNC_SERVER:
                    protoIDUrl = "VNC://" + TcpDapServer.mIpAddr + ":" + Integer.toString(TcpDapServer.mPorts.vnc);
                    break;
                case DapRequest.TM_UPNP_SERVER:
                    protoIDUrl = "HTTP://" + TcpDapServer.mIpAddr + ":4004";
                    break;
                case DapRequest.TM_CDB_END_POINT:
                    protoIDUrl = "CDB://" + TcpDapServer.mIpAddr + ":" + Integer.toString(TcpDapServer.mPorts.cdb);
                    break;
                case DapRequest.TM_WFD_RTSP:
                    protoIDUrl = "WFD://" + TcpDapServer.mIpAddr + ":" + 7236;
                    break;
                case DapRequest.TM_RTP_SERVER:
                    protoIDUrl = "RTP://" + TcpDapServer.mIpAddr + ":" + Integer.toString(TcpDapServer.mPorts.rtpServer);
                    break;
                case DapRequest.TM_RTP_CLIENT:
                    protoIDUrl = "RTP://" + TcpDapServer.mIpAddr + ":" + Integer.toString(TcpDapServer.mPorts.rtpClient);
                    break;
                default:
                    protoIDUrl = "";
            }
            AcsLog.d(TAG, "protoIDUrl:" + protoIDUrl);
            String attEvidence = componentID + protoIDUrl;
            AcsLog.d(TAG, "appPublicKey:" + (appPublicKey!=null));
            byte[] appPubKeyHash = null;
            if (hasAppPubKey && appPublicKey != null) {
                MessageDigest digest = null;
                try {
                    digest = MessageDigest.getInstance("SHA-1");
                    digest.update(appPublicKey);
                    appPubKeyHash = digest.digest();

                } catch (NoSuchAlgorithmException e) {
                    AcsLog.e(TAG, "ERROR no SHA-1 algo found");
                }
            }
            byte[] attEvidenceByte = null;
            try {
                AcsLog.d(TAG, "attEvidence:" + attEvidence);
                attEvidenceByte = attEvidence.getBytes("UTF-8");
                if(appPubKeyHash !=null){
                    AcsLog.d(TAG, "add app public key hash");
                    byte[] tempAttEvidenceByte = new byte[attEvidenceByte.length + appPubKeyHash.length];
                    System.arraycopy(attEvidenceByte, 0, tempAttEvidenceByte, 0, attEvidenceByte.length);
                    System.arraycopy(appPubKeyHash, 0, tempAttEvidenceByte, attEvidenceByte.length, appPubKeyHash.length);
                    attEvidenceByte = tempAttEvidenceByte;

                }
                // The whole assembled evidence is passed with its length; a null or failing result
                // aborts with -128 before any quote is requested.
                tmsDapResult = (TmsDapServer) TmsDapServer.extendPcrValue(attEvidenceByte, attEvidenceByte.length);
                if (tmsDapResult == null || tmsDapResult.mRetVal != 0) {
                    AcsLog.e(TAG, "ERROR in dap extend data");
                    return -128;

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            TmsDapTmp.TpmQuoteInfo quoteDataOut = new TmsDapTmp.TpmQuoteInfo();
            // The quote is taken over the nonce decoded from the request, after this component's
            // extension.
            int res = TmsDapTmp.getPcrQuote(dapRequest.nonce, quoteDataOut);
            if (res == 0) {
                quoteInfo = quoteDataOut.quoteInfo;
                quoteSignature = quoteDataOut.signature;
            }
            return res;
        }
    }

    /**
     * Insertion order here is the order in which getAttestationAndCertificates processes the
     * attestations and formDapXmlResponse writes them.
     */
    public ArrayList<Attestation> attestations = new ArrayList<Attestation>();
    /**
     * Written as is on success; nothing in this class changes it from 3.
     */
    public int sizeOfSelect = 3;
    public int majorVersion;
    public int minorVersion;
    public int result;
    public byte[] deviceCertificate;
    /**
     * These stay null unless getManufacturerCertificate succeeds, and formDapXmlResponse writes
     * each one only when it is non-null.
     */
    public byte[] manufacturerCertificate = null;
    public byte[] rootCertificate = null;

    public DapResponse(int majorVer, int minorVer) {
        majorVersion = majorVer;
        minorVersion = minorVer;
    }

    /**
     * Appends attestations for the requested ID, and returns false without adding anything when
     * the ID is neither the wildcard nor in COMPONENT_IDS. A specific ID is added whatever the
     * version, while the wildcard filters by version: 1.0 gives four entries (VNC server, UPnP
     * server, RTP server, RTP client), 1.1 adds the CDB endpoint and device for six, and 1.2 or
     * later adds WFD RTSP for all seven. Each call appends, so repeated calls can add duplicates.
     */
    public boolean addComponents(@NonNull String componentId) {

        if (DapRequest.WILD_CHAR.equals(componentId)) {
            for (String ids : DapRequest.COMPONENT_IDS) {
                Attestation dapQuoteCompId;
                switch (ids) {
                    case DapRequest.TM_CDB_END_POINT:
                    case DapRequest.TM_SERVER_DEVICE:
                        if (majorVersion >= TM_DAP_MAJOR_VERSION && minorVersion > TM_DAP_MINOR_VERSION_MIN) {
                            dapQuoteCompId = new Attestation(ids);
                        }
                        else {
                            // continue jumps past the add below, so a version-gated ID is left out
                            // entirely.
                            continue;
                        }
                        break;
                    case DapRequest.TM_WFD_RTSP:
                        if (majorVersion >= TM_DAP_MAJOR_VERSION && minorVersion >= TM_DAP_MINOR_VERSION_WFD) {
                            dapQuoteCompId = new Attestation(ids);
                        } else {
                            continue;
                        }
                        break;
                    default:
                        dapQuoteCompId = new Attestation(ids);
                        break;
                }
                attestations.add(dapQuoteCompId);
            }
        } else if (DapRequest.COMPONENT_IDS.contains(componentId)) {
            Attestation dapQuoteCompId = new Attestation(componentId);
            attestations.add(dapQuoteCompId);
        } else {
            AcsLog.e(TAG, "ERROR DAP component ID not found");
            return false;
        }
        return true;
    }

    /**
     *  <attestationResponse>
     *      <version>
     *          <majorVersion>1</majorVersion>
     *          <minorVersion>1</minorVersion>
     *       </version>
     *            <result>0</result>
     *             <sizeOfSelect>4</sizeOfSelect>
     *             <attestation>
     *                  <componentID>TerminalMode:VNC-Server</componentID>
     *             <oldValue>fih5ZX0AK3RySAQgSwddCgi0P/w=</oldValue>
     *             <quoteInfo>quoteInfo</quoteInfo>
     *             <quoteSignature>quoteSignature</quoteSignature>
     *             <URL>VNC://hostname:port</URL>
     *       </attestation>
     * </attestationResponse>
     */

    public String formDapXmlResponse(int result) {
        AcsLog.d(TAG, "formDapXmlResponse:" + result);
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "attestationResponse");
            xmlSerializer.startTag("", "version");
            xmlSerializer.startTag("", "majorVersion");
            xmlSerializer.text(Integer.toString(majorVersion));
            xmlSerializer.endTag("", "majorVersion");
            xmlSerializer.startTag("", "minorVersion");
            xmlSerializer.text(Integer.toString(minorVersion));
            xmlSerializer.endTag("", "minorVersion");
            xmlSerializer.endTag("", "version");
            // The result is stored on the object as well as written out; any value other than
            // RESULT_SUCCESS gives a reply holding only the version and result.
            this.result = result;
            xmlSerializer.startTag("", "result");
            xmlSerializer.text(Integer.toString(this.result));
            xmlSerializer.endTag("", "result");
            if (result == RESULT_SUCCESS) {
                xmlSerializer.startTag("", "sizeOfSelect");
                xmlSerializer.text(Integer.toString(sizeOfSelect));
                xmlSerializer.endTag("", "sizeOfSelect");
                for (Attestation att : attestations) {
                    att.formXmlResponse(xmlSerializer);
                }
                xmlSerializer.startTag("", "deviceCertificate");
                // deviceCertificate is set only by a successful getAttestationAndCertificates, so
                // this branch depends on that call having returned 0.
                xmlSerializer.text(new String(Base64.encode(deviceCertificate, Base64.NO_WRAP), Charset.forName("UTF-8")));
                xmlSerializer.endTag("", "deviceCertificate");
                if (manufacturerCertificate != null) {
                    xmlSerializer.startTag("", "manufacturerCertificate");
                    xmlSerializer.text(new String(Base64.encode(manufacturerCertificate, Base64.NO_WRAP), Charset.forName("UTF-8")));
                    xmlSerializer.endTag("", "manufacturerCertificate");
                }
                if (rootCertificate != null) {
                    xmlSerializer.startTag("", "manufacturerCertificate");
                    xmlSerializer.text(new String(Base64.encode(rootCertificate, Base64.NO_WRAP), Charset.forName("UTF-8")));
                    xmlSerializer.endTag("", "manufacturerCertificate");
                }

            }
            xmlSerializer.endTag("", "attestationResponse");
            xmlSerializer.endDocument();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }

    /**
     * Runs each attestation in list order and returns the first nonzero code, leaving later ones
     * untouched. It then reads the device certificate and, only if that succeeds, the manufacturer
     * and root certificates; a null native result gives -128, and a nonzero mRetVal is returned as
     * is. It returns 0 when every step succeeds, including with an empty attestation list.
     */
    public int getAttestationAndCertificates(DapRequest dapRequest) {
        int res = 0;
        for (Attestation att : attestations) {
            AcsLog.d(TAG, "get attestation for :" + att.componentID);
            res = att.getCompIdAttestation(dapRequest);
            if (res != 0) {
                return res;
            }
        }
        TmsDapServer tmsDapResult = (TmsDapServer) TmsDapServer.getDeviceCertificate();
        if (tmsDapResult == null) {
            return -128;
        }
        if (tmsDapResult.mRetVal == 0) {
            deviceCertificate = new byte[tmsDapResult.mBuffer0Len];
            System.arraycopy(tmsDapResult.mBuffer0, 0, deviceCertificate, 0, deviceCertificate.length);
            // manufacturerCertificate is located in mBuffer1 and rootCertificate is in mBuffer0.
            tmsDapResult = (TmsDapServer) TmsDapServer.getManufacturerCertificate();
            if (tmsDapResult == null) {
                return -128;
            }
            if (tmsDapResult.mRetVal == 0) {
                rootCertificate = new byte[tmsDapResult.mBuffer0Len];
                System.arraycopy(tmsDapResult.mBuffer0, 0, rootCertificate, 0, rootCertificate.length);
                manufacturerCertificate = new byte[tmsDapResult.mBuffer1Len];
                System.arraycopy(tmsDapResult.mBuffer1, 0, manufacturerCertificate, 0, manufacturerCertificate.length);
            } else {
                AcsLog.e(TAG, "ERROR in getting manufacturer certificate");
                return tmsDapResult.mRetVal;
            }
        } else {
            AcsLog.e(TAG, "ERROR in getting device certificate");
            return tmsDapResult.mRetVal;
        }
        return res;
    }
}
