/*
 * Maps media MIME types to DLNA profile names and builds the colon-separated protocolInfo strings
 * (transport, wildcard network, MIME type, fourth field) that describe resources. getProfileName
 * picks a profile from the MIME prefix, the mapped ProfileType and, for images, the pixel size.
 * buildProtocol assembles the string, records it in the protocolInfos list and passes it to
 * attachAdditionalFlags for the DLNA.ORG_OP/CI suffix. getCurrentProtocolInfo advertises that
 * list, seeded in the constructor, and isSupportedProtocol matches against it, so each
 * buildProtocol call can grow the state seen by every user of the shared instance.
 */
package com.samsung.mlupnp.upnp.media.server.object;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

public class DLNAProfileParser {

	/**
	 * GP3 has no mimeTypeMap entry, so only a direct getPostfix call can produce it.
	 */
	public enum ProfileType {JPEG, PNG, RAW, GPP3, GP3, MP4, LPCM, MPEG, ADTS, WMA, ASF, WMV, MP3, AVI}
	/**
	 * Created when the class loads; getParser returns this same instance, so its protocolInfos
	 * list is shared by everything that uses the parser.
	 */
	public static DLNAProfileParser sharedParser = new DLNAProfileParser();
	
	/**
	 * Exact, case-sensitive MIME keys, and several MIME types share one type: audio/3gpp and
	 * video/3gpp both give GPP3, and video/mpeg and the TTS type both give MPEG.
	 */
	public HashMap<String, ProfileType> mimeTypeMap = new HashMap<String, ProfileType>();
	/**
	 * Ordered list of advertised protocolInfo strings. Order matters because
	 * getCurrentProtocolInfo emits it as is and isSupportedProtocol stops at the first prefix
	 * match. It is copy-on-write, so readers can iterate while buildProtocol adds.
	 */
	public CopyOnWriteArrayList<String> protocolInfos = new CopyOnWriteArrayList<String>();

	/**
	 * ORIGIN makes attachAdditionalFlags emit DLNA.ORG_CI=1, and any other value gives 0. MICRO
	 * selects the thumbnail profiles for images within 160x160. SMALL has no branch of its own
	 * here.
	 */
	public static int PROTOCOL_TYPE_ORIGIN = 0;
	public static int PROTOCOL_TYPE_SMALL = 1;
	public static int PROTOCOL_TYPE_MICRO = 2;

	public DLNAProfileParser() {
		mimeTypeMap.put(DLNAProfileParser.MIME_IMAGE_JPEG, ProfileType.JPEG);
		mimeTypeMap.put(DLNAProfileParser.MIME_IMAGE_PNG, ProfileType.PNG);
		mimeTypeMap.put(DLNAProfileParser.MIME_AUDIO_RAW, ProfileType.RAW);
		mimeTypeMap.put(DLNAProfileParser.MIME_AUDIO_ADTS, ProfileType.ADTS);
		mimeTypeMap.put(DLNAProfileParser.MIME_VIDEO_ASF, ProfileType.ASF);
		mimeTypeMap.put(DLNAProfileParser.MIME_AUDIO_3GPP, ProfileType.GPP3);
		mimeTypeMap.put(DLNAProfileParser.MIME_VIDEO_3GPP, ProfileType.GPP3);
		mimeTypeMap.put(DLNAProfileParser.MIME_AUDIO_L16, ProfileType.LPCM);
		mimeTypeMap.put(DLNAProfileParser.MIME_AUDIO_MP4, ProfileType.MP4);
		mimeTypeMap.put(DLNAProfileParser.MIME_VIDEO_MP4, ProfileType.MP4);
		mimeTypeMap.put(DLNAProfileParser.MIME_AUDIO_MPEG, ProfileType.MP3);
		mimeTypeMap.put(DLNAProfileParser.MIME_VIDEO_MPEG, ProfileType.MPEG);
		mimeTypeMap.put(DLNAProfileParser.MIME_VIDEO_TTS, ProfileType.MPEG);
		mimeTypeMap.put(DLNAProfileParser.MIME_AUDIO_WMA, ProfileType.WMA);
		mimeTypeMap.put(DLNAProfileParser.MIME_VIDEO_WMV, ProfileType.WMV);
		mimeTypeMap.put(DLNAProfileParser.MIME_VIDEO_AVI, ProfileType.AVI);

		// Specific profile entries come before the wildcard ones, and buildProtocol keeps that
		// order by inserting new profiled strings at index 0 and wildcard strings at the end.
		protocolInfos.add("http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_SM");
		protocolInfos.add("http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_MED");
		protocolInfos.add("http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_LRG");
		protocolInfos.add("http-get:*:audio/mpeg:DLNA.ORG_PN=MP3");
		protocolInfos.add("http-get:*:audio/3gpp:DLNA.ORG_PN=AAC_ISO_320");
		protocolInfos.add("http-get:*:audio/mp4:DLNA.ORG_PN=AAC_ISO_320");
		protocolInfos.add("http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520");
		protocolInfos.add("http-get:*:video/mp4:*");
		protocolInfos.add("http-get:*:video/3gpp:*");
		protocolInfos.add("http-get:*:video/avi:*");
		protocolInfos.add("http-get:*:audio/mp4:*");
		protocolInfos.add("http-get:*:audio/mpeg:*");
		protocolInfos.add("http-get:*:image/jpeg:*");
		protocolInfos.add("http-get:*:image/png:*");
	}

	public static synchronized DLNAProfileParser getParser() {
		return sharedParser;
	}

	/**
	 * Returns "" when the MIME type has no ProfileType or no branch matches, and buildProtocol
	 * turns that into a wildcard fourth field. A null MIME type also gives "", since the class
	 * lookup returns object.item and the map holds no null key.
	 */
	public final String getProfileName(String mimetype, int width, int height, int protocolType) {
		String upnpClass = getUPnPClassByMimetype(mimetype);
		ProfileType type = mimeTypeMap.get(mimetype);

		if (type == null)
			return "";

		// Video ignores the size: video/mp4 always gives AVC_MP4_BL_CIF15_AAC_520, and types with
		// no case here, such as ASF and AVI, fall through to "".
		if (upnpClass.equals("object.item.videoItem.movie")) {
			switch (type) {
			case MP4:
				return DLNAProfileParser.AVC_MP4_BL_CIF15_AAC_520;
			case GPP3:
				return DLNAProfileParser.AVC_3GPP_BL_QCIF15_AMR;
			case WMV:
				return DLNAProfileParser.WMVMED_FULL;
			case MPEG:
				return DLNAProfileParser.MPEG4_P2_TS_SP_AAC;
			default:
				break;
			}
		} else if (upnpClass.equals("object.item.audioItem.musicTrack")) {
			switch (type) {
			case MP3:
				return DLNAProfileParser.MP3;
			case LPCM:
				return DLNAProfileParser.LPCM;
			case ADTS:
				return DLNAProfileParser.AAC_ADTS_320;
			case GPP3:
				return DLNAProfileParser.AAC_ISO_320;
			case WMA:
				return DLNAProfileParser.WMABASE;
			default:
				break;
			}
		} else if (upnpClass.equals("object.item.imageItem.photo")) {
			switch (type) {
			case JPEG:
				// An unknown size of 0 breaks out of the switch, so the image gets no profile.
				if (width == 0 || height == 0)
					break;
				// Thresholds are checked smallest first. 120x90 gives JPEG_SM (JPEG_TN for MICRO),
				// 640x480 gives JPEG_SM, 800x600 gives JPEG_MED, 1920x1080 gives JPEG_LRG, and
				// 5000x3000 breaks to "".
				if (160 >= width && 160 >= height) {
					if (protocolType == PROTOCOL_TYPE_MICRO)
						return DLNAProfileParser.JPEG_TN;
					return DLNAProfileParser.JPEG_SM;
				} else if (640 >= width && 480 >= height) {
					return DLNAProfileParser.JPEG_SM;
				} else if (1024 >= width && 768 >= height) {
					return DLNAProfileParser.JPEG_MED;
				} else if (4096 >= width && 4096 >= height) {
					return DLNAProfileParser.JPEG_LRG;
				} else {
					// This break leaves the switch, so an oversize JPEG does not fall into the PNG
					// case.
					break;
				}
			case PNG:
				if (width == 0 || height == 0)
					break;
				// Both branches give PNG_LRG except MICRO within 160x160, so 100x100 gives PNG_TN
				// for MICRO and PNG_LRG otherwise.
				if (width > 0 && 160 >= width && height > 0 && 160 >= height) {
					if (protocolType == PROTOCOL_TYPE_MICRO)
						return DLNAProfileParser.PNG_TN;
					return DLNAProfileParser.PNG_LRG;
				} else {
					return DLNAProfileParser.PNG_LRG;
				}
			default:
				break;
			}
		}
		return "";
	}

	public final String getTransportName() {
		return "http-get";
	}

	public final String getWildcard() {
		return "*";
	}

	// The MIME type is used as given.
	public final String normalizeMimeType(String mimeType) {
		return mimeType;
	}

	/**
	 * The list stores the string before flags are attached. Example: image/jpeg at 800x600 with
	 * ORIGIN builds http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_MED, which is already seeded, and
	 * returns it with ;DLNA.ORG_OP=01;DLNA.ORG_CI=1 added. video/avi gets no profile, so
	 * http-get:*:video/avi:* is appended and returned as http-get:*:video/avi:DLNA.ORG_OP=01.
	 */
	public String buildProtocol(String mimeType, int width, int height, int protocolType) {
		StringBuilder protocol = new StringBuilder("");
		protocol.append(this.getTransportName());
		protocol.append(":");
		protocol.append(getWildcard());
		protocol.append(":");

		String normalizedMimeType = normalizeMimeType(mimeType);
		protocol.append(normalizedMimeType);

		protocol.append(":");
		String protocolInfo = "";
		String profile = getProfileName(normalizedMimeType, width, height, protocolType);
		if (profile.equals("")) {
			protocol.append(getWildcard());
			protocolInfo = protocol.toString();
			// addIfAbsent checks and adds in one step, so concurrent calls cannot add the same
			// wildcard entry twice; it goes to the end of the list.
			protocolInfos.addIfAbsent(protocolInfo);
		} else {
			protocol.append("DLNA.ORG_PN=" + profile);
			protocolInfo = protocol.toString();
			// contains followed by add is a check-then-act, so it runs under the list's monitor to
			// stop two buildProtocol callers from both inserting. Index 0 puts profiled entries
			// ahead of the wildcard ones.
			synchronized (protocolInfos) {
				if (!protocolInfos.contains(protocolInfo))
					protocolInfos.add(0, protocolInfo);
			}
		}
		return attachAdditionalFlags(protocolInfo, protocolType);
	}

	/**
	 * A null type throws NullPointerException at the switch. Every current constant has a case, so
	 * the final "" is reached only for a constant without one.
	 */
	public String getPostfix(ProfileType type) {
		switch (type) {
		case MP3:
			return DLNAProfileParser.POSTFIX_MP3;
		case GPP3:
			return DLNAProfileParser.POSTFIX_3GPP;
		case GP3:
			return DLNAProfileParser.POSTFIX_3GP;
		case MP4:
			return DLNAProfileParser.POSTFIX_MP4;
		case MPEG:
			return DLNAProfileParser.POSTFIX_MPEG;
		case WMV:
			return DLNAProfileParser.POSTFIX_WMV;
		case JPEG:
			return DLNAProfileParser.POSTFIX_JPEG;
		case LPCM:
			return DLNAProfileParser.POSTFIX_LPCM;
		case PNG:
			return DLNAProfileParser.POSTFIX_PNG;
		case ADTS:
			return DLNAProfileParser.POSTFIX_ADTS;
		case WMA:
			return DLNAProfileParser.POSTFIX_WMA;
		case ASF:
			return DLNAProfileParser.POSTFIX_ASF;
		case RAW:
			return DLNAProfileParser.POSTFIX_RAW;
		case AVI:
			return DLNAProfileParser.POSTFIX_AVI;
		default:
			break;
		}
		return "";
	}

	/**
	 * Keeps only the MIME type, forcing the transport to http-get and the fourth field to *, with
	 * no flags: rtsp-rtp-udp:*:video/mp4:DLNA.ORG_PN=X becomes http-get:*:video/mp4:*. Fewer than
	 * three fields makes getMimeType throw.
	 */
	public String convertToValidateProtocolWithout4thField( String protocol ) {
		StringBuilder newProtocol = new StringBuilder("");
		newProtocol.append(getTransportName()).append(":").append(getWildcard()).append(":");
		newProtocol.append( getMimeType( protocol ) );
		newProtocol.append(":").append("*");
		return newProtocol.toString();
	}

	/**
	 * Rewrites a protocolInfo to http-get with a wildcard network, keeps the MIME type and the
	 * fourth field up to its first ';', then adds the ORIGIN flags. Example:
	 * ...:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=11 becomes
	 * http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;DLNA.ORG_CI=1.
	 */
	public String convertToValidateProtocol(String protocol) {
		StringBuilder newProtocol = new StringBuilder("");
		newProtocol.append(getTransportName()).append(":").append(getWildcard()).append(":");
		newProtocol.append(getMimeType(protocol)).append(":");
		String fourthfield = get4thField(protocol);
		int start = fourthfield.indexOf(";");
		// Cutting at ';' drops flags already present, so attachAdditionalFlags does not repeat
		// them. A fourth field that starts with ';' (index 0) is kept whole.
		if (start > 0) {
			newProtocol.append(get4thField(protocol).substring(0,start));
		} else {
			newProtocol.append(get4thField(protocol));
		}
		String validateProtocol = attachAdditionalFlags(newProtocol.toString(), PROTOCOL_TYPE_ORIGIN);
		return validateProtocol;
	}

	/**
	 * Expects a fourth field without flags. A wildcard fourth field is kept as is when the string
	 * contains jpeg or png anywhere. Otherwise its last character is replaced by DLNA.ORG_OP=01.
	 * Any other fourth field gets OP=01 plus CI=1 for ORIGIN, or CI=0 for other types.
	 */
	public String attachAdditionalFlags(String protocol, int protocolType) {
		String fourthfield = get4thField(protocol);
		String wildcard = getWildcard();
		if (fourthfield.equals(wildcard)) {
			if (protocol.contains("jpeg") || protocol.contains("png")) {
				return protocol;
			} else {
				// Drops the trailing *, so ...:video/avi:* becomes ...:video/avi:DLNA.ORG_OP=01.
				return protocol.substring(0, protocol.length() - 1) + "DLNA.ORG_OP=01";
			}
		} else {
			if (protocolType == PROTOCOL_TYPE_ORIGIN) {
				return protocol + ";DLNA.ORG_OP=01;DLNA.ORG_CI=1";
			} else {
				return protocol + ";DLNA.ORG_OP=01;DLNA.ORG_CI=0";
			}
		}
	}

	/**
	 * Joins the list with commas and then removes the final comma. An empty list would make
	 * deleteCharAt(-1) throw StringIndexOutOfBoundsException.
	 */
	public String getCurrentProtocolInfo() {
		StringBuilder protocolInfo = new StringBuilder("");
		for (String protocol : protocolInfos) {
			protocolInfo.append(protocol);
			protocolInfo.append(",");
		}
		protocolInfo.deleteCharAt(protocolInfo.length() - 1);
		return protocolInfo.toString();
	}

	/**
	 * A prefix test where the first match wins. ...:image/jpeg:DLNA.ORG_PN=JPEG_SM;DLNA.ORG_OP=01
	 * matches the seeded JPEG_SM entry, while a wildcard entry only matches strings that literally
	 * continue with *.
	 */
	public boolean isSupportedProtocol(String protocol) {
		for (String support : protocolInfos) {
			if (protocol.startsWith(support)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the third token. StringTokenizer skips empty tokens, so http-get::image/jpeg has
	 * only two and throws NoSuchElementException, as does any string with fewer than three fields.
	 */
	public String getMimeType(String protocol) {
		StringTokenizer tokens = new StringTokenizer(protocol, ":");
		tokens.nextToken();
		tokens.nextToken();
		return tokens.nextToken();
	}

	/**
	 * Returns "" when there are fewer than four tokens. Anything after a further ':' is not
	 * returned.
	 */
	public String get4thField(String protocol) {
		StringTokenizer tokens = new StringTokenizer(protocol, ":");
		if (tokens.hasMoreTokens())
			tokens.nextToken();
		if (tokens.hasMoreTokens())
			tokens.nextToken();
		if (tokens.hasMoreTokens())
			tokens.nextToken();
		if (tokens.hasMoreTokens())
			return tokens.nextToken();
		else
			return "";
	}

	/**
	 * null or "" gives "", an unmapped MIME type gives .tmp, and a mapped one gives its extension,
	 * e.g. video/3gpp gives .3gpp.
	 */
	public String getPostfixByMimetype(String mimetype) {
		if (null == mimetype || mimetype.equals("")) 
			return "";
		ProfileType type = mimeTypeMap.get(mimetype);
		if (type == null)
			return ".tmp";
		return getPostfix(mimeTypeMap.get(mimetype));
	}

	/**
	 * Case-sensitive prefix test, so Audio/mpeg and application types fall back to plain
	 * object.item. getProfileName keys its branches on these three class strings.
	 */
	public String getUPnPClassByMimetype(String mimetype) {
		if (null == mimetype) 
			return "object.item";
		if (mimetype.startsWith("audio"))
			return "object.item.audioItem.musicTrack";
		else if (mimetype.startsWith("video"))
			return "object.item.videoItem.movie";
		else if (mimetype.startsWith("image"))
			return "object.item.imageItem.photo";
		return "object.item";
	}

	/**
	 * Exact keys of mimeTypeMap; buildProtocol writes them unchanged into the third field.
	 */
	public static final String MIME_AUDIO_ADTS = "audio/vnd.dlna.adts";
	public static final String MIME_AUDIO_WMA = "audio/x-ms-wma";
	public static final String MIME_AUDIO_3GPP = "audio/3gpp";
	public static final String MIME_AUDIO_L16 = "audio/L16";
	public static final String MIME_AUDIO_MP4 = "audio/mp4";
	public static final String MIME_AUDIO_MPEG = "audio/mpeg";
	public static final String MIME_AUDIO_RAW = "audio/vnd.dolby.dd-raw";
	public static final String MIME_VIDEO_ASF = "video/x-ms-asf";
	public static final String MIME_VIDEO_3GPP = "video/3gpp";
	public static final String MIME_VIDEO_MP4 = "video/mp4";
	public static final String MIME_VIDEO_MPEG = "video/mpeg";
	public static final String MIME_VIDEO_TTS = "video/vnd.dlna.mpeg-tts";
	public static final String MIME_VIDEO_WMV = "video/x-ms-wmv";
	public static final String MIME_VIDEO_AVI = "video/avi";
	public static final String MIME_IMAGE_JPEG = "image/jpeg";
	public static final String MIME_IMAGE_PNG = "image/png";
	
	/**
	 * Extensions returned by getPostfix; GPP3 gives .3gpp while GP3 gives .3gp.
	 */
	public static final String POSTFIX_MP3 = ".mp3";
	public static final String POSTFIX_3GPP = ".3gpp";
	public static final String POSTFIX_3GP = ".3gp";
	public static final String POSTFIX_MP4 = ".mp4";
	public static final String POSTFIX_MPEG = ".mpeg";
	public static final String POSTFIX_WMV = ".wmv";
	public static final String POSTFIX_AVI = ".avi";
	public static final String POSTFIX_ASF = ".asf";
	public static final String POSTFIX_LPCM = ".lpcm";
	public static final String POSTFIX_JPEG = ".jpeg";
	public static final String POSTFIX_PNG = ".png";
	public static final String POSTFIX_ADTS = ".adts";
	public static final String POSTFIX_WMA = ".wma";
	public static final String POSTFIX_RAW = ".raw";

	/**
	 * Profile names that buildProtocol writes after DLNA.ORG_PN=.
	 */
	public static final String MPEG4_P2_TS_SP_AAC = "MPEG4_P2_TS_SP_AAC";
	public static final String AVC_MP4_BL_CIF15_AAC_520 = "AVC_MP4_BL_CIF15_AAC_520";
	public static final String WMVMED_FULL = "WMVMED_FULL";
	public static final String JPEG_SM = "JPEG_SM";
	public static final String JPEG_TN = "JPEG_TN";
	public static final String JPEG_MED = "JPEG_MED";
	public static final String JPEG_LRG = "JPEG_LRG";
	public static final String MP3 = "MP3";
	public static final String LPCM = "LPCM";
	public static final String AAC_ADTS_320 = "AAC_ADTS_320";
	public static final String AAC_ISO_320 = "AAC_ISO_320";
	public static final String AVC_3GPP_BL_QCIF15_AMR = "AVC_3GPP_BL_QCIF15_AMR";
	public static final String WMABASE = "WMABASE";
	public static final String PNG_LRG = "PNG_LRG";
	public static final String PNG_TN = "PNG_TN";
}
