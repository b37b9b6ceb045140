/*
 * Turns an attestation request XML string into a DapRequest by walking it with a pull parser.
 * parseInputStream sets up the parser and places it on the root tag. readAttestationReq then loops
 * over the root's children and hands each known element to a reader that consumes it up to its own
 * end tag, while skip discards any other element and its subtree. Tag names are matched ignoring
 * case, trustRoot and nonce text is Base64-decoded, and version parts are parsed as integers.
 */
package com.samsung.android.drabefen.DapServer;

import android.util.Base64;
import android.util.Xml;

import com.samsung.android.drabefen.util.AcsLog;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AttestationRequestXmlParser {

    public static final String TAG = "AttestationRequestXmlParser" ;

    /**
     * This method parses the xml string and populates the DapRequest.
     */
    public static DapRequest parseInputStream(StringReader strReader) throws IOException,
            XmlPullParserException {
        // The reader is closed in the finally block, so it is closed whether parsing returns or
        // throws.
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, getName returns tag names as written, prefix
            // included.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(strReader);
            // nextTag moves from START_DOCUMENT past whitespace to the root START_TAG, which
            // readAttestationReq then requires to be attestationRequest.
            parser.nextTag();
            return readAttestationReq(parser);
        }
        finally {
            strReader.close();
        }
    }


    /*
     *<attestationRequest>
     *   <version>
     *     <majorVersion>1</majorVersion>
     *       <minorVersion>1</minorVersion>
     *   </version>
     *   <trustRoot>41b691f38afbb6f3d7a69d7cd7cfccdbb19c925ae3844eac31ef2b2a97b0d5b7</trustRoot>
     *    <nonce>41b691f38afbb6f3d7a69d7cd7cfccdbb19c925a</nonce>
     *     <componentID>TerminalMode:UPnP-Server</componentID>
     *     <componentID>DrabeFen:CDB-Endpoint</componentID>
     * </attestationRequest>
    */
    public static DapRequest readAttestationReq(XmlPullParser parser) throws IOException,
    XmlPullParserException {

        AcsLog.d(TAG, "readAttestationReq");
        parser.require(XmlPullParser.START_TAG, null, "attestationRequest");

        DapRequest dapReq = new DapRequest();

        // Each child is consumed up to its own end tag by a reader or by skip, so the first
        // END_TAG reached at this level belongs to the root and ends the loop.
        while (parser.next() != XmlPullParser.END_TAG) {
            AcsLog.d(TAG, "readAttestationReq: while");
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Names are compared ignoring case here, but each reader's require checks the exact
            // spelling, so a tag such as Nonce is dispatched and then rejected with
            // XmlPullParserException.
            if (name.equalsIgnoreCase("version")) {
                readVersion(parser, dapReq);
            } else if(name.equalsIgnoreCase("trustRoot")){
                String trustRoot = readTrustRoot(parser);
                // The decoded array replaces DapRequest's default-sized array, so its length
                // follows the input; for example, 44 Base64 characters ending in one '=' decode to
                // 32 bytes, and malformed Base64 throws IllegalArgumentException.
                byte[] decodedTrustRoot = Base64.decode(trustRoot, Base64.DEFAULT);
                dapReq.trustRoot = decodedTrustRoot;
            } else if(name.equalsIgnoreCase("nonce")){
                String nonce = readNonce(parser);
                byte[] decodedNonce = Base64.decode(nonce, Base64.DEFAULT);
                dapReq.nonce = decodedNonce;
            } else if(name.equalsIgnoreCase("componentID")){
                String componentID = readComponentId(parser);
                // Each componentID element overwrites the previous one, so with several of them
                // only the last in document order is kept.
                dapReq.componentId = componentID;
            } else {
                skip(parser);
            }
        }
        return dapReq;
    }

    public static String readComponentId(XmlPullParser parser) throws IOException,
    XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "componentID");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "componentID");
        return title;

    }

    public static String readNonce(XmlPullParser parser) throws IOException,
    XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "nonce");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "nonce");
        return title;
    }

    /**
     * This method provides value for the tags in the attestation request
     */
    public static String readText(XmlPullParser parser) throws IOException,
    XmlPullParserException {
        // Expects the parser on a START_TAG. If the element has text, it is read and nextTag moves
        // to the closing tag; for an empty element next() already lands on the END_TAG and "" is
        // returned, so callers can require END_TAG in both cases.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;

    }

    /**
     * Must be called on a START_TAG, which depth 1 stands for, and returns once the matching
     * END_TAG brings depth to 0; for <a><b/></a> depth goes 1, 2, 1, 0.
     */
    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth != 0) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.START_TAG) {
                depth++;
            }
        }
    }

    public static String readTrustRoot(XmlPullParser parser) throws IOException,
    XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "trustRoot");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "trustRoot");
        return title;

    }

    public static void readVersion(XmlPullParser parser, DapRequest dapReq) throws IOException,
    XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "version");
        // Ends at version's own END_TAG, because each child is consumed through its end tag before
        // the next iteration.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase("majorVersion")) {
                // readText leaves the parser on majorVersion's END_TAG, so the loop's next() moves
                // on; empty or non-numeric text makes parseInt throw NumberFormatException, which
                // propagates out of the parser.
                String majorVersion = readText(parser);
                dapReq.majorVersion = Integer.parseInt(majorVersion);
            } else if(name.equalsIgnoreCase("minorVersion")){
                String minorVersion = readText(parser);
                dapReq.minorVersion = Integer.parseInt(minorVersion);

            } else {
                skip(parser);
            }
        }


    }
}
