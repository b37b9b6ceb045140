/*
 * Holds one HTTP message (start line, an ordered header list, and a body kept either as a byte
 * array or as a file) and parses it from a socket stream. read() checks the socket, resets state
 * through init(), then set(InputStream) reads the start line and headers through a DualReader,
 * answers an Expect: 100-continue on requests, and reads the body. A chunked body, or one longer
 * than 307200 bytes when external storage exists, goes to a temporary file; any other body goes
 * into memory. Header setters update the first header whose name matches case-insensitively or
 * append a new one, and the typed helpers (Host, Content-Length, Content-Range and others) are
 * built on that. Each read step of a body notifies the attached HTTPServer's received listeners
 * with the start line.
 */
package com.samsung.mlupnp.http;

import android.os.Environment;
import android.os.StatFs;

import com.samsung.mlupnp.api.Debugs;
import com.samsung.mlupnp.net.HostInterface;
import com.samsung.mlupnp.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

public class HTTPPacket {
    private String firstLine;
    private String version;
    private CopyOnWriteArrayList<HTTPHeader> httpHeaderList;
    /**
     * Body bytes, used only while bFileContent is false; setting a file body replaces this with an
     * empty array.
     */
    private byte[] content;
    /**
     * bFileContent selects the file body over the byte array; bTempFile marks a file created by
     * readContentInFile, which setContent(File) deletes before switching to another file.
     */
    private File fileContent;
    private boolean bFileContent;
    private boolean bTempFile;
    private HTTPSocket httpSock;
    private HTTPServer httpServer = null;
    private InputStream contentInput;
    /**
     * Source of the random long that names each temporary body file.
     */
    Random rand = new Random();
    /**
     * Created by the first set(InputStream) and then kept, so later calls read through this same
     * wrapper (and the stream it was built on) and only log a warning.
     */
    private DualReader reader = null;

    public HTTPPacket() {
        firstLine = "";
        httpHeaderList = new CopyOnWriteArrayList<HTTPHeader>();
        content = new byte[0];
        bFileContent = false;
        contentInput = null;

        setVersion("1.1");
        setContentInputStream(null);
    }

    /**
     * Remembers the socket, then parses from its input stream; the result is that of
     * set(InputStream).
     */
    protected boolean set(HTTPSocket httpSock) {
        this.httpSock = httpSock;
        return set(httpSock.getInputStream());
    }

    /**
     * Empties the start line, headers and byte body and drops the content stream so the packet can
     * be filled by a new read.
     */
    public void init() {
        setFirstLine("");
        clearHeaders();
        setContent(new byte[0], false);
        setContentInputStream(null);
    }

    /**
     * Returns false without touching the packet when the socket is missing, closed or its input is
     * shut down; otherwise resets and parses.
     */
    public boolean read(HTTPSocket httpSock) {
        if (null == httpSock.getSocket() || httpSock.getSocket().isClosed()
                || httpSock.getSocket().isInputShutdown()) {
            return false;
        }
        init();
        return set(httpSock);
    }

    /********************* Version **********************/

    public void setVersion(String value) {
        version = value;
    }

    public String getVersion() {
        return version;
    }

    // Start Line Methods
    /**
     * 
     * @param arg
     *            first line of HTTP Request or HTTP Response
     */
    private void setFirstLine(String arg) {
        firstLine = arg;
    }

    /**
     * 
     * @return first line of the HTTP Request and HTTP Response
     */
    protected String getFirstLine() {
        return firstLine;
    }

    /**
     * 
     * @return true if the HTTP Request or HTTP Response contains the first
     *         line, otherwise false
     */
    public boolean hasFirstLine() {
        if (0 < firstLine.length()) {
            return true;
        }
        return false;
    }

    // Header Methods
    /**
     * 
     * @param hinput
     *            specified HTTPHeader to be added
     */
    public void addHeader(HTTPHeader hinput) {
        httpHeaderList.add(hinput);
    }

    public void addHeader(String name, String value) {
        HTTPHeader header = new HTTPHeader(name, value);
        httpHeaderList.add(header);
    }

    /**
     * Clears the list and also swaps in a fresh instance.
     */
    public void clearHeaders() {
        httpHeaderList.clear();
        httpHeaderList = new CopyOnWriteArrayList<HTTPHeader>();
    }

    /**
     * Linear, case-insensitive scan in list order, so when addHeader has created duplicates the
     * first one wins; null when no name matches.
     */
    public HTTPHeader getHeader(String headerName) {
        int nHeaders = getNHeaders();
        for (int n = 0; n < nHeaders; n++) {
            HTTPHeader header = getHeader(n);
            if (header != null) {
                if (header.getName().equalsIgnoreCase(headerName))
                    return header;
            }
        }
        return null;
    }

    /**
     * An ArrayIndexOutOfBoundsException from the list is caught, printed and turned into a null
     * result.
     */
    public HTTPHeader getHeader(int n) {
        HTTPHeader header = null;
        try {
            header = httpHeaderList.get(n);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return header;
    }

    /**
     * Each header becomes "Name: value\r\n" in list order; no blank terminating line is added.
     */
    public String getHeaderString() {
        StringBuffer buffer = new StringBuffer();
        int nHeaders = getNHeaders();
        for (int i = 0; i < nHeaders; i++) {
            HTTPHeader header = getHeader(i);
            buffer.append(header.getName() + ": " + header.getValue() + "\r\n");
        }
        return buffer.toString();
    }

    /**
     * Returns "" for a missing header, so an absent header and an empty value look the same here;
     * use hasHeader to tell them apart.
     */
    public String getHeaderValue(String name) {
        HTTPHeader header = getHeader(name);
        if (header == null)
            return "";
        return header.getValue();
    }

    public boolean hasHeader(String headerName) {
        HTTPHeader header = getHeader(headerName);
        if (header == null)
            return false;
        return true;
    }

    /***** Host Header *****/

    public void setHost(String host, int port) {
        // The host is wrapped in brackets when HostInterface reports an IPv6 literal; for example
        // host "h" and port 8080 give "h:8080".
        setHeader("HOST", (HostInterface.isIPv6Address(host) ? "[" + host + "]" : host) + ":" + Integer.toString(port));
    }

    /***** Connection Header *****/

    public String getConnection() {
        return getHeaderValue("Connection");
    }

    public boolean hasConnection() {
        return hasHeader("Connection");
    }

    public void setConnection(String value) {
        setHeader("Connection", value);
    }

    /**
     * True only for a Connection value equal to "Keep-Alive" ignoring case; a missing header gives
     * false.
     */
    public boolean isKeepAliveConnection() {
        if (hasConnection() == false)
            return false;

        String value = getConnection();
        if (value == null)
            return false;

        return value.equalsIgnoreCase("Keep-Alive");
    }

    public boolean isCloseConnection() {
        if (hasConnection() == false)
            return false;

        String value = getConnection();
        if (value == null)
            return false;

        return value.equalsIgnoreCase("close");
    }

    /***** Cache-Control *****/

    public void setCacheControl(int value) {
        // For example 1800 gives "Cache-Control: max-age=1800".
        setCacheControl("max-age", value);
    }

    public void setCacheControl(String type, int value) {
        setHeader("Cache-Control", type + "=" + Integer.toString(value));
    }

    /***** Date Header *****/

    public void setDate(Calendar cal) {
        Date date = new Date(cal);
        String dateString = date.getDateString();
        setHeader("Date", dateString);
    }

    public void setServer(String name) {
        setHeader("Server", name);
    }

    // Content Method
    /**
     * 
     * @return true if the HTTP Request or HTTP Response contains the content,
     *         otherwise false
     */
    public boolean hasContent() {
        // A file body counts as content even if the file is empty.
        if (hasFileContent())
            return true;
        else if (0 < content.length)
            return true;
        else
            return false;
    }

    public void setContentInputStream(InputStream in) {
        contentInput = in;
    }

    public boolean hasContentInputStream() {
        return contentInput == null ? false : true;
    }

    public InputStream getContentInputStream() {
        return contentInput;
    }

    public void setContent(String data) {
        setContent(data, true);
    }

    /**
     * Encodes as UTF-8, falling back to the platform charset if that encoding is unsupported; a
     * null string raises NullPointerException, which is caught and logged, leaving the old body in
     * place.
     */
    public void setContent(String data, boolean updateContentLength) {
        try {
            try {
                byte[] bContent = data.getBytes("UTF-8");
                setContent(bContent, updateContentLength);
            } catch (UnsupportedEncodingException e) {
                setContent(data.getBytes(), updateContentLength);
            }
        } catch (NullPointerException e) {
            Debugs.debug("HTTP Packet", "Set Content data NullPointerException");
        }
    }

    public void setContent(byte[] data) {
        setContent(data, true);
    }

    /**
     * Switches to the in-memory body; when the flag is set, Content-Length is rewritten to the
     * array length. A previous file body is not deleted here.
     */
    public void setContent(byte[] data, boolean updateContentLength) {
        content = data;
        bFileContent = false;
        if (updateContentLength == true) {
            setContentLength(content.length);
        }
    }

    /**
     * Only a file this packet created as a temporary file is deleted first; the new file is not
     * marked temporary, and Content-Length is left unchanged.
     */
    public void setContent(File file) {
        if (bTempFile == true)
            removeTempFile();
        bTempFile = false;
        fileContent = file;
        bFileContent = true;

        content = new byte[0];
    }

    /**
     * A byte body is shared by reference and Content-Length is set from it; a file body is shared
     * as the same File.
     */
    public void setContent(HTTPPacket httpPacket) {
        if (httpPacket == null)
            return;

        if (httpPacket.hasFileContent() == false) {
            setContent(httpPacket.content, true);
        } else {
            setContent(httpPacket.fileContent);
        }
    }

    /**
     * 0 when the header is missing; otherwise the value as converted by StringUtil.toLong.
     */
    public long getContentLength() {
        return getLongHeaderValue("Content-Length");
    }

    public void setContentLength(long len) {
        setLongHeader("Content-Length", len);
    }

    /**
     * Covers both the response header Content-Range and the request header Range.
     */
    public boolean hasContentRange() {
        return hasHeader("Content-Range") || hasHeader("Range");
    }

    /**
     * Returns {first, last, total}. All three stay 0 when neither header has a value or a number
     * fails to parse; first is -1 when the value lacks "bytes". Examples: "bytes 0-499/1234" gives
     * {0, 499, 1234}, and "bytes=500-" gives {500, 0, 0} because no token follows the dash.
     */
    public long[] getContentRange() {
        long values[] = new long[3];
        values[0] = values[1] = values[2] = 0;

        if (hasContentRange() == false)
            return values;

        String value = getHeaderValue("Content-Range");
        if (value.length() <= 0)
            value = getHeaderValue("Range");

        if (value.length() <= 0)
            return values;
        if (!value.contains("bytes")) {
            values[0] = Long.parseLong("-1");
            return values;
        }

        StringTokenizer contentRangeTokens = new StringTokenizer(value, " =");

        if (contentRangeTokens.hasMoreTokens() == false)
            return values;
        // remove "bytes"
        contentRangeTokens.nextToken();
        if (contentRangeTokens.hasMoreTokens() == false)
            return values;

        // Adding '-' to the delimiters ends the first number at the dash; the next call with "-/"
        // then skips that dash.
        String firstPosToken = contentRangeTokens.nextToken(" =-");
        try {
            values[0] = Long.parseLong(firstPosToken);
        } catch (NumberFormatException enfe) {
        }

        if (contentRangeTokens.hasMoreTokens() == false)
            return values;

        String lastPosToken = contentRangeTokens.nextToken("-/");
        try {
            values[1] = Long.parseLong(lastPosToken);
        } catch (NumberFormatException enfe) {
        }

        if (contentRangeTokens.hasMoreTokens() == false)
            return values;
        String lenToken = contentRangeTokens.nextToken("/");
        try {
            values[2] = Long.parseLong(lenToken);
        } catch (NumberFormatException enfe) {
        }

        return values;
    }

    public long getContentRangeFirstPosition() {
        return getContentRange()[0];
    }

    public long getContentRangeLastPosition() {
        return getContentRange()[1];
    }

    /**
     * For example (0, 499, 1234) gives "bytes 0-499/1234"; an instance length of 0 or less becomes
     * "*".
     */
    public void setContentRange(long firstPos, long lastPos, long instanceLength) {
        String rangeHeaderValue = "";
        rangeHeaderValue += "bytes ";
        rangeHeaderValue += Long.toString(firstPos) + "-";
        rangeHeaderValue += Long.toString(lastPos) + "/";
        rangeHeaderValue += 0 < instanceLength ? Long.toString(instanceLength) : "*";
        setHeader("Content-Range", rangeHeaderValue);
    }

    /**
     * Bytes are decoded with the platform default charset; a file body yields a fixed explanatory
     * text instead.
     */
    String getContentString() {
        if (hasFileContent() == true)
            return new String("This Packet Contains a file content, so can not be converted to String");
        return new String(content);
    }

    /**
     * Each call opens a new stream that the caller must close; a file body returns null when the
     * file is unset or cannot be opened.
     */
    public InputStream getContent() {
        if (hasFileContent()) {
            File file;
            InputStream content;
            try {
                file = getFileContent();
                if (file == null)
                    return null;
                content = new FileInputStream(file);
            } catch (Exception e) {
                return null;
            }
            return content;
        } else {
            return new ByteArrayInputStream(content);
        }
    }

    public void setContentType(String type) {
        setHeader("Content-Type", type);
    }

    /**
     * For a file body, this deletes the file and switches back to the byte mode; otherwise it
     * drops the bytes. Content-Length is not touched.
     */
    public void removeContent() {
        if (hasFileContent() == true)
            removeTempFile();
        else
            content = new byte[0];
    }

    // Specific Header Methods
    /**
     * 
     * @return true if the HTTP Request or HTTP Response contains Transfer
     *         Encoding Header, otherwise false
     */
    public boolean hasTransferEncoding() {
        return hasHeader("Transfer-Encoding");
    }

    /**
     * 
     * @return Transfer Encoding Header value
     */
    public String getTransferEncoding() {
        return getHeaderValue("Transfer-Encoding");
    }

    public long getLongHeaderValue(String name) {
        HTTPHeader hdr = getHeader(name);
        if (hdr == null)
            return (long) 0;

        return StringUtil.toLong(hdr.getValue());
    }

    public void setLongHeader(String name, long value) {
        setHeader(name, Long.toString(value));
    }

    public String getStringHeaderValue(String name) {
        return getStringHeaderValue(name, "\"", "\"");
    }

    /**
     * Strips one leading and one trailing character when the value starts or ends with the given
     * quotes; for example "\"abc\"" gives "abc".
     */
    public String getStringHeaderValue(String name, String startQuote, String endQuote) {
        String value = getHeaderValue(name);
        if (value == null)
            return null;

        if (value.startsWith(startQuote) == true)
            value = value.substring(1, value.length());
        if (value.endsWith(endQuote) == true)
            value = value.substring(0, value.length() - 1);
        return value;
    }

    public void setStringHeader(String name, String value) {
        setStringHeader(name, value, "\"", "\"");
    }

    /**
     * Adds the quotes only where they are missing, so "abc" and "\"abc\"" both store "\"abc\""; a
     * null value leaves the headers untouched.
     */
    public void setStringHeader(String name, String value, String startQuote, String endQuote) {
        if (value == null)
            return;

        if (value.startsWith(startQuote) == false)
            value = startQuote + value;

        if (value.endsWith(endQuote) == false)
            value += endQuote;

        setHeader(name, value);
    }

    public void setHeader(HTTPHeader header) {
        if (header == null)
            return;
        setHeader(header.getName(), header.getValue());
    }

    /**
     * An existing header keeps its original name spelling and position, and only its value
     * changes.
     */
    public void setHeader(String name, String value) {
        HTTPHeader hdr = getHeader(name);
        if (hdr != null)
            hdr.setValue(value);
        else
            addHeader(name, value);
    }

    /**
     * Zero-based, space-separated token of the start line; for "GET /a HTTP/1.1", index 1 gives
     * "/a", and an index past the last token gives "".
     */
    protected String getFirstLineToken(int index) {
        String token;
        token = "";

        StringTokenizer strToken = new StringTokenizer(firstLine, " ");

        for (int n = 0; n <= index; n++) {
            if (strToken.hasMoreTokens() == false)
                return "";
            token = strToken.nextToken();
        }

        return token;
    }

    /**
     * 
     * @return number of HTTP headers in the HTTP Request or HTTP Response
     */
    public int getNHeaders() {
        return httpHeaderList.size();
    }

    /**
     * Header objects are added as the same instances, so a later setHeader on either packet
     * changes the value seen by both.
     */
    protected void set(HTTPPacket httpPacket) {
        setFirstLine(httpPacket.getFirstLine());

        int nHeaders = 0;
        clearHeaders();
        nHeaders = httpPacket.getNHeaders();
        for (int n = 0; n < nHeaders; n++)
            addHeader(httpPacket.getHeader(n));

        setContent(httpPacket);
    }

    protected boolean set(InputStream in) {
        return set(in, false);
    }

    /**
     * Order matters: headers first, then the received notification, the Expect handshake (which
     * needs Content-Length), and finally the body. With onlyHeader the body is emptied and
     * Content-Length keeps its received value. Timeout, I/O, bad chunk size and negative length
     * all delete any temporary body file and return false.
     */
    protected boolean set(InputStream in, boolean onlyHeader) {
        try {
            if (reader == null)
                reader = new DualReader(in);
            else
                Debugs.warning("Something Left. Read input stream again!!!");

            if (readHeaders(reader) == false)
                return false;

            if (onlyHeader == true) {
                setContent("", false);
                return true;
            } else {
                performReceivedListener(getFirstLine());
            }

            if (handleExpect100Continue() == false)
                return false;

            if (isFileStreamNeeded() == true || isChunked() == true) {
                readContentInFile(reader);
            } else {
                readContentInMemory(reader);
            }
            return true;
        } catch (SocketTimeoutException e) {
            Debugs.warning(e);
            e.printStackTrace();
            removeTempFile();
            return false;
        } catch (IOException e) {
            Debugs.warning(e);
            e.printStackTrace();
            removeTempFile();
            return false;
        } catch (NegativeArraySizeException e) {
            Debugs.warning(e);
            e.printStackTrace();
            removeTempFile();
            return false;
        } catch (NumberFormatException e) {
            Debugs.warning(e);
            e.printStackTrace();
            removeTempFile();
            return false;
        }
    }

    /**
     * Handle Expect (100 Continue). If there is not enough storage, the
     * error code (417) is returned.
     * 
     * @return true if the HTTP Request does not contain the 'Expect:
     *         100-continue' header or it can be continued, otherwise false
     */
    boolean handleExpect100Continue() {
        // Applies only when this object is an HTTPRequest: it answers 417 and stops when temporary
        // storage cannot hold Content-Length bytes, otherwise it sends 100 and the body read goes
        // ahead.
        HTTPHeader expectHdr = getHeader("Expect");
        if (expectHdr != null) {
            String v = expectHdr.getValue();
            if (v != null) {
                if (v.equalsIgnoreCase("100-continue") && (this instanceof HTTPRequest)) {
                    if (hasEnoughStorage(getContentLength()) == false) {
                        ((HTTPRequest) this).returnResponse(417);
                        return false;
                    } else
                        ((HTTPRequest) this).returnResponse(100);
                }
            }
        }
        return true;
    }

    /**
     * An empty start line (also what end of stream yields) means no message. Header lines are read
     * until an empty line; lines that HTTPHeader gives no name are dropped, and a repeated name
     * overwrites the earlier value because setHeader is used.
     */
    boolean readHeaders(DualReader reader) throws IOException, SocketTimeoutException {
        String startLine = reader.readALine();
        if (startLine.length() <= 0)
            return false;
        setFirstLine(startLine);

        String headerLine = reader.readALine();
        while (headerLine.length() > 0) {
            HTTPHeader header = new HTTPHeader(headerLine);
            if (header.hasName())
                setHeader(header);

            headerLine = reader.readALine();
        }

        return true;
    }

    /**
     * Writes the body to a random-named .tmp file in java.io.tmpdir and marks it as a temporary
     * file body. A chunked body starts with a hex size line, so "1a" means 26 bytes. After each
     * chunk the CRLF is skipped and the next size is read; a size of 0 consumes the trailer lines
     * up to the empty line and ends the loop. A plain body is copied once for Content-Length
     * bytes.
     */
    void readContentInFile(DualReader reader) throws NumberFormatException, SocketTimeoutException, IOException {
        boolean chunkedFlag = isChunked();
        long contentLen = chunkedFlag ? Long.parseLong(reader.readALine(), 16) : getContentLength();
        if (chunkedFlag == true && contentLen == 0) {
            while (reader.readALine().length() > 0)
                ;
        }
        FileOutputStream fileOut = null;
        int readSize = 0;

        File tmp_file;
        tmp_file = new File(System.getProperty("java.io.tmpdir") + File.separator + Long.toString(rand.nextLong()) + ".tmp");
        fileOut = new FileOutputStream(tmp_file);
        this.bFileContent = true;
        this.fileContent = tmp_file;
        this.bTempFile = true;

        while (0 < contentLen && fileOut != null) {
            byte[] buf = new byte[307200];
            long size = 0;

            try {
                while (size < contentLen) {
                    // Blocks are at most 307200 bytes; for a 500000-byte chunk the reads ask for
                    // 307200 and then 192800.
                    readSize = (int) (contentLen - size < 307200 ? contentLen - size : 307200);
                    int nRead;
                    nRead = reader.read(buf, 0, readSize);
                    performReceivedListener(getFirstLine());
                    // A premature end of stream aborts the read; the file is closed and the
                    // exception reaches set(), which deletes the temporary file.
                    if (nRead < 0)
                        throw new IOException("Fail to get All contents");

                    fileOut.write(buf, 0, nRead);
                    fileOut.flush();
                    size += nRead;
                }
            } catch (IOException ioe) {
                if (fileOut != null)
                    fileOut.close();
                throw ioe;
            }

            // Check Chunk option
            if (chunkedFlag == true) {
                long readSkipgth = 0;
                try {
                    // Skips the CRLF that ends each chunk's data, looping until two bytes are
                    // skipped; a negative skip result ends the loop early.
                    while (readSkipgth < "\r\n".length()) {
                        long n = reader.skip("\r\n".length() - readSkipgth);
                        if (n < 0)
                            break;
                        readSkipgth += n;
                    }
                } catch (IOException ioe) {
                    if (fileOut != null)
                        fileOut.close();
                    throw ioe;
                }

                // Read Chunk length
                try {
                    contentLen = Long.parseLong(reader.readALine(), 16);
                    if (contentLen == 0) {
                        while (reader.readALine().length() > 0)
                            ;
                    }
                } catch (NumberFormatException nfe) {
                    if (fileOut != null)
                        fileOut.close();
                    throw nfe;
                } catch (IOException ioe) {
                    if (fileOut != null)
                        fileOut.close();
                    throw ioe;
                }
            } else {
                // A plain body is copied in a single pass, so zeroing the length ends the outer
                // loop.
                contentLen = 0;
            }

        }
        if (fileOut != null)
            fileOut.close();
    }

    /**
     * Rejects a negative Content-Length with NegativeArraySizeException and one above
     * Integer.MAX_VALUE with IOException. Reads in blocks of at most 307200 bytes; a read
     * exception or end of stream stops early and then fails the length check below. Content-Length
     * 0 yields an empty body. The header is not rewritten afterwards.
     */
    void readContentInMemory(DualReader reader) throws IOException {
        long bytesTake = 0;

        long contentLen = getContentLength();
        if (contentLen < 0)
            throw new NegativeArraySizeException("Fail to create content buffer");
        if (contentLen > Integer.MAX_VALUE)
            throw new IOException("Fail to create content buffer");

        int bufSize = (int) Math.min(contentLen, 307200L);
        byte buf[] = new byte[bufSize];
        ByteArrayOutputStream contentOut = new ByteArrayOutputStream(bufSize);

        while (bytesTake < contentLen) {
            int readLen;
            try {
                readLen = reader.read(buf, 0, (int) Math.min((long) bufSize, contentLen - bytesTake));
                performReceivedListener(getFirstLine());
            } catch (Exception e) {
                break;
            }
            if (readLen < 0)
                break;
            contentOut.write(buf, 0, readLen);
            bytesTake += readLen;
        }

        if (contentLen != bytesTake)
            throw new IOException("Fail to get All contents");

        bFileContent = false;
        setContent(contentOut.toByteArray(), false);
    }

    public boolean hasFileContent() {
        return bFileContent;
    }

    public File getFileContent() {
        return fileContent;
    }

    /**
     * Leaves file mode and deletes the current file whether or not it was created as a temporary
     * file; the File reference itself is kept.
     */
    void removeTempFile() {
        bFileContent = false;
        if (fileContent != null) {
            if (fileContent.exists() == true)
                fileContent.delete();
        }
    }

    /**
     * Only an exact "chunked" value, ignoring case, counts; a list such as "gzip, chunked" does
     * not.
     */
    public boolean isChunked() {
        if (hasTransferEncoding() == false)
            return false;
        String te = getTransferEncoding();
        if (te == null)
            return false;
        return te.equalsIgnoreCase("Chunked");
    }

    /**
     * Reads lines one byte at a time straight from the wrapped stream, so nothing past a line end
     * is buffered and body reads start exactly after the header block. Every CR is dropped, LF or
     * end of stream ends the line, and each byte becomes one char with no charset decoding.
     */
    private static class DualReader extends DataInputStream {

        public DualReader(InputStream in) {
            super(in);
        }

        public String readALine() throws IOException, SocketTimeoutException {
            char ch;

            StringBuffer linebuf = new StringBuffer();

            while (true) {
                int nRead = in.read();
                if (nRead == -1) {
                    break;
                }

                ch = (char) nRead;

                if (ch == '\r') {
                    continue;
                } else if (ch == '\n') {
                    break;
                }
                linebuf.append(ch);
            }

            return linebuf.toString();
        }
    }

    /**
     * Does nothing unless an HTTPServer was attached through setHttpServer.
     */
    public void performReceivedListener(String info) {
        if (getHttpServer() != null) {
            getHttpServer().performReceivedListener(info);
        }
    }

    public void setHttpServer(HTTPServer httpServer) {
        this.httpServer = httpServer;
    }

    public HTTPServer getHttpServer() {
        return httpServer;
    }

    /**
     * Free space is available blocks times block size for java.io.tmpdir; the length must be
     * strictly smaller to pass.
     */
    public boolean hasEnoughStorage(long fileLength) {
        StatFs stat = new StatFs(System.getProperty("java.io.tmpdir") + File.separator);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        if (availableBlocks * blockSize > fileLength) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * False whenever the external storage directory is missing; otherwise true for chunked bodies
     * or Content-Length above 307200. For example, 307200 stays in memory and 307201 goes to a
     * file.
     */
    public boolean isFileStreamNeeded() {
        if (Environment.getExternalStorageDirectory().exists() == false) {
            return false;
        }

        if (isChunked() == true || getContentLength() > 307200L)
            return true;
        else
            return false;
    }
}
