package com.samsung.android.drabefen.acms.utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Derives an app id from a signed APK. It is a SHA-256 over the conformance versions, the manifest
 * main attributes and each entry's manifest attributes, encoded as unpadded base64. Every value
 * fed to the digest, and its order, is part of the id, so changing either changes all ids.
 */
public class AppIdGenerator {

    /**
     * The hash algorithm used when generating the app id.
     */
    public static final String HASH_ALGORITHM = "SHA-256";

    /**
     * Prefix ignored when generating the app id.
     */
    public static final String META_INF_PATH = "META-INF/";

    /**
     * Path of the ML certificate. It is ignored when generating the app id.
     */
    public static final String ML_CERT_PATH = "assets/self-signed.ccc.crt";

    /**
     * Tag for the start of the file. Used when generating the app id.
     */
    public static final String START_FILE = "startFile";

    /**
     * Tag for the end of the file. Used when generating the app id.
     */
    public static final String END_FILE = "endFile";

    /**
     * Tag for the start of the manifest. Used when generating the app id.
     */
    public static final String START_MANIFEST_MAIN = "startManifestMain";

    /**
     * Tag for the end of the manifest. Used when generating the app id.
     */
    public static final String END_MANIFEST_MAIN = "endManifestMain";

    /**
     * Base 64 modified encoding table.
     * Base 64 uses '+' and '/' for the last two values.
     * Those are replaced with '-' and '_' to support file names.
     */
    public static final int[] BASE64_LOOKUP = {
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
        'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
        'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1',
        '2', '3', '4', '5', '6', '7', '8', '9', '-', '_'
    };

    /**
     * Comparator used to compare the file names.
     */
    public static final Comparator<JarEntry> ENTRY_COMPARATOR = new Comparator<JarEntry>() {

        public int compare(final JarEntry lhs, final JarEntry rhs) {
            // This is plain String order by UTF-16 code units, so the id does not depend on the
            // order of entries in the archive.
            return lhs.getName().compareTo(rhs.getName());
        }
    };

    /**
     * Exception thrown when a file does not have a signature.
     */
    public static class NotSignedException extends Exception {

        public static final long serialVersionUID = 1L;

        /**
         * Creates an exception.
         *
         * @param fileName
         *            The name of the file that does not have a signature.
         */
        public NotSignedException(final String fileName) {
            super("File has no signature: " + fileName);
        }
    }

    /**
     * Takes the attributes and adds them to the digest.
     *
     * @param attributes
     *            Attributes to add.
     * @param digest
     *            The digest used.
     * @return Returns <code>true</code> if any of the attribute names ends with
     *         <code>-Digest</code> otherwise <code>false</code>.
     * @throws UnsupportedEncodingException
     *             If an error occurs when calculating strings to bytes.
     */
    public static boolean addAttribsToDigest(
            final Attributes attributes, final MessageDigest digest)
            throws UnsupportedEncodingException {
        boolean signed = false;
        if (attributes == null) {
            return signed;
        }

        final ArrayList<String> attributeKeys = new ArrayList<String>();
        for (Object t : attributes.keySet()) {
            attributeKeys.add(t.toString());
        }
        // Keys are sorted so the digest does not depend on the order of attributes in the
        // manifest.
        Collections.sort(attributeKeys);
        for (String currKey : attributeKeys) {
            String currAttribValue = attributes.getValue(currKey);
            if (currAttribValue == null) {
                currAttribValue = "";
            }
            // The suffix match is case-sensitive, and one digest attribute is enough to count the
            // section as signed.
            if (currKey.endsWith("-Digest")) {
                signed = true;
            }
            addStringToDigest(currKey, digest);
            addStringToDigest(currAttribValue, digest);
        }
        return signed;
    }

    /**
     * Adds a string to the digest.
     *
     * @param string
     *            The string to add.
     * @param digest
     *            The digest used.
     * @throws UnsupportedEncodingException
     *             If the dalvik is not supporting <code>UTF-8</code>.
     */
    public static void addStringToDigest(
            final String string, final MessageDigest digest)
            throws UnsupportedEncodingException {
        // The length prefix is the UTF-8 byte count, not the char count.
        final byte[] stringBytes = string.getBytes("UTF-8");
        // The 8-byte length prefix keeps boundaries unambiguous, so "ab" then "c" hashes
        // differently from "a" then "bc".
        digest.update(longToBytes(stringBytes.length));
        digest.update(stringBytes);
    }

    /**
     * Generates a base 64 url encoding for this generator. It is modified to be
     * readable as a file name.
     *
     * @param bytes
     *            Bytes to encode.
     * @return The base 64 encoded string.
     */
    public static String base64Encode(final byte[] bytes) {

        final StringBuilder encodedString = new StringBuilder();
        int leftOver = 0;
        int lookupResult = 0;

        // Each step gets three bytes and looks up four characters.
        for (int i = 0; i < bytes.length; i += 3) {
            // leftOver counts the characters still to emit: 2 for one input byte, 3 for two and 4
            // for three. No '=' padding is added.
            leftOver = 2;
            lookupResult = (bytes[i] & 0xff) << 16;
            final int lookupCount = 3;

            if (i + 1 < bytes.length) {
                lookupResult |= (bytes[i + 1] & 0xff) << 8;
                leftOver++;
            }
            if (i + 2 < bytes.length) {
                lookupResult |= bytes[i + 2] & 0xff;
                leftOver++;
            }
            for (int j = 0; j < lookupCount + 1; j++) {
                if (leftOver > 0) {
                    // This takes 6-bit groups from the 24-bit value, high bits first, using shifts
                    // of 18, 12, 6 and 0.
                    encodedString.appendCodePoint(BASE64_LOOKUP[(lookupResult >> ((3 - j) * 6))
                            & 0x3F]);
                }
                leftOver--;
            }
        }
        return encodedString.toString();
    }

    /**
     * Generates an application id for an application. A NotSignedException is
     * thrown if one of the files in the apk is not signed.
     *
     * @param mlConformanceVersion
     *            the protocol version
     * @param mlConformanceToolVersion
     *            conformance tool version used
     * @param apkFile
     *            The apk file to generate the app id for
     * @return The generated app id or <code>null</code> if no manifest in the
     *         app
     * @throws NotSignedException
     *             If the application is not signed.
     * @throws IOException
     *             If an error occurs in file handling.
     * @throws NoSuchAlgorithmException
     *             If the system do not support SHA-256.
     */
    public static String calculateAppId(final String mlConformanceVersion,
            final long mlConformanceToolVersion, final File apkFile) throws NotSignedException,
            IOException, NoSuchAlgorithmException {
        final MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);

        addStringToDigest(mlConformanceVersion, digest);
        // The protocol version is length-prefixed, but the tool version is hashed as its raw 8
        // bytes with no prefix.
        digest.update(longToBytes(mlConformanceToolVersion));

        final JarFile file = new JarFile(apkFile);

        try {
            addStringToDigest(START_MANIFEST_MAIN, digest);

            final Manifest manifest = file.getManifest();

            // An archive without a manifest yields null rather than an exception.
            if (manifest == null) {
                // No manifest in the app
                file.close();
                return null;
            }

            final Attributes mainAttribute = manifest.getMainAttributes();
            // The result is ignored because the main section need not carry any digest attribute.
            addAttribsToDigest(mainAttribute, digest);
            addStringToDigest(END_MANIFEST_MAIN, digest);

            final ArrayList<JarEntry> entries = new ArrayList<JarEntry>();

            Enumeration<JarEntry> jarEntries = file.entries();
            while (jarEntries.hasMoreElements()) {
                JarEntry entry = jarEntries.nextElement();
                entries.add(entry);
            }
            Collections.sort(entries, ENTRY_COMPARATOR);

            for (JarEntry entry : entries) {
                // Ignore the META-INF/ folder, not signed
                // Ignore the ML cert, not signed.
                if (entry.getName().equals(ML_CERT_PATH)
                        || entry.getName().startsWith(META_INF_PATH)) {
                    continue;
                }

                addStringToDigest(START_FILE, digest);
                addStringToDigest(entry.getName(), digest);
                // getAttributes gives this entry's section of the manifest. An entry with no
                // section, or with no "-Digest" key, aborts the whole calculation. Directory
                // entries are not skipped, so they need a section too.
                boolean signed = addAttribsToDigest(entry.getAttributes(), digest);
                if (!signed) {
                    file.close();
                    throw new NotSignedException(entry.getName());
                }
                addStringToDigest(END_FILE, digest);
            }
        } finally {
            file.close();
        }

        // A 32-byte SHA-256 digest gives 10 full groups (40 chars) plus 3 chars for the last 2
        // bytes, which is 43 chars.
        return base64Encode(digest.digest());
    }

    /**
     * For WhiteListed App in XML file, AppId is generated in a hardcoded fashion.
     * @param appName Name of the Application.
     * @return String AppId.
     */
    public static String calculateAppIdWhiteListedApp(final String appName) {
        // This returns "" when SHA-256 or UTF-8 is unavailable, never null.
        String appId = "";
        MessageDigest digest = null;

        final String companyName = "Example Vendor";
        // There is no separator between the fixed prefix and the name, and a null appName is
        // hashed as the text "null". Unlike calculateAppId, no versions or archive contents go
        // into this id.
        final String value = companyName + appName;
        try {
            digest = MessageDigest.getInstance(HASH_ALGORITHM);
            addStringToDigest(value, digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (digest != null) {
            appId = base64Encode(digest.digest());
        }
        return appId;
    }

    public static byte[] longToBytes(long x) {
        // The result is big-endian and always 8 bytes, so 258 becomes 00 00 00 00 00 00 01 02.
        byte[] result = new byte[Long.SIZE / Byte.SIZE];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) ((x >> (8 * (result.length - 1 - i))) & 0xFF);
        }
        return result;
    }
}
