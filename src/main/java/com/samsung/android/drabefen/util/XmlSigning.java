/*
 * Keeps one 2048-bit RSA key pair per process. It is generated lazily on first use and held only
 * in a static field, so a new process gets a new public key. prepareSignedXml parses the XML
 * namespace-aware and signs an enveloped reference to the whole document using SHA-256 digests and
 * RSA-SHA256. It embeds the public key as a KeyValue and serialises the DOM back to a string.
 * getXmlSigning returns a singleton that ignores its Context; the instance holds no state of its
 * own.
 */
package com.samsung.android.drabefen.util;

import android.content.Context;

import java.io.StringReader;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Signs the UPnP XML that the head unit checks (client profile, application list, certification)
 * with the UPnP key pair, as an enveloped XML signature. DAP hands the public key of that pair to
 * the head unit and extends its SHA-1 into the UPnP component's evidence.
 */
public class XmlSigning {

    public static final String TAG = "XmlSigning";

    private static XmlSigning sXmlSigning;

    /**
     * getUpnpKey and prepareSignedXml both go through getUpnpKeyPair, so the key that is published
     * and the key that signs are the same pair.
     */
    private static KeyPair sUpnpKeyPair;

    /**
     * Synchronized so that two first callers cannot create two different pairs. If generation
     * throws, nothing is cached and the next call tries again.
     */
    private static synchronized KeyPair getUpnpKeyPair() throws GeneralSecurityException {
        if (sUpnpKeyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            sUpnpKeyPair = generator.generateKeyPair();
        }
        return sUpnpKeyPair;
    }

    public static synchronized XmlSigning getXmlSigning(Context context) {
        if (sXmlSigning == null) {
            sXmlSigning = new XmlSigning();
        }
        return sXmlSigning;
    }

    /**
     * The UPnP public key, X.509 encoded, or null when no key can be made.
     */
    public static byte[] getUpnpKey() {
        try {
            return getUpnpKeyPair().getPublic().getEncoded();
        } catch (GeneralSecurityException e) {
            AcsLog.e(TAG, "ERROR no UPnP key: " + e);
            return null;
        }
    }

    /**
     * Returns the document with a Signature element appended to its rootTag element, signing the
     * whole document. On failure the XML is returned unsigned.
     */
    public String prepareSignedXml(String xml, String rootTag) {
        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            builderFactory.setNamespaceAware(true);
            Document doc = builderFactory.newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
            // item(0) takes the first element with this tag anywhere in the document. If there is
            // none, root is null and building the DOMSignContext throws, which ends in the catch
            // with the XML returned unsigned.
            Element root = (Element) doc.getElementsByTagName(rootTag).item(0);

            XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
            // The empty URI refers to the whole document. The enveloped transform drops the
            // Signature element before digesting, so the signature covers every other node,
            // including nodes outside rootTag.
            Reference reference = factory.newReference("",
                    factory.newDigestMethod(DigestMethod.SHA256, null),
                    Collections.singletonList(factory.newTransform(Transform.ENVELOPED,
                            (TransformParameterSpec) null)), null, null);
            // Inclusive canonicalisation without comments, so the namespace declarations in scope
            // are part of what is signed.
            SignedInfo signedInfo = factory.newSignedInfo(
                    factory.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
                            (C14NMethodParameterSpec) null),
                    factory.newSignatureMethod(SignatureMethod.RSA_SHA256, null),
                    Collections.singletonList(reference));
            KeyPair keyPair = getUpnpKeyPair();
            KeyInfoFactory keyInfoFactory = factory.getKeyInfoFactory();
            // KeyInfo carries the RSA public key value itself, so a verifier can check the
            // signature without a certificate.
            KeyInfo keyInfo = keyInfoFactory.newKeyInfo(Collections.singletonList(
                    keyInfoFactory.newKeyValue(keyPair.getPublic())));
            // sign appends the Signature element as the last child of root and fills in the digest
            // and signature values.
            factory.newXMLSignature(signedInfo, keyInfo)
                    .sign(new DOMSignContext(keyPair.getPrivate(), root));

            StringWriter writer = new StringWriter();
            TransformerFactory.newInstance().newTransformer()
                    .transform(new DOMSource(doc), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            AcsLog.e(TAG, "ERROR signing " + rootTag + ": " + e);
            return xml;
        }
    }
}
