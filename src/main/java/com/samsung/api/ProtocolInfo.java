package com.samsung.api;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * <p> You can get 4 fields of protocol-info and DLNA features as flag, operation, profile name.
 * <p>Sample Code
 * <pre>
 * ProtocolInfo protocolInfo = ProtocolInfo.ParseProtocolInfo(protocol);
 * if(protocolInfo != null) {
 * 
 * 	String firstField = protocolInfo.get1stField();
 * 	String secondField = protocolInfo.get2ndField();
 * 	String thirdField = protocolInfo.get3rdField();
 * 	String fourthField = protocolInfo.get4thField();
 * 
 * 	String dlnaFlags = protocolInfo.getDlnaFlags();
 * 	String dlnaOP = protocolInfo.getDlnaOP();
 * 	String dlnaPN = protocolInfo.getDlnaPN();
 * }</pre>
 */
public class ProtocolInfo {
	public final static String DLNA_ORG_OP = "DLNA.ORG_OP"; 
	public final static String DLNA_ORG_PN = "DLNA.ORG_PN";
	public final static String DLNA_ORG_FLAGS = "DLNA.ORG_FLAGS";
	
	private String mProtocol;
	private String mFirst;
	private String mSecond;
	private String mThird;
	private String mFourth;
	
	private HashMap<String, String> mDlnaFeatures;

	
	/**
	 * Instances come only from ParseProtocolInfo, so the feature map is never null.
	 */
	private ProtocolInfo() {
		mDlnaFeatures = new HashMap<String, String>();
	}
	
	/**
	 * Returns null unless the string splits on ':' into exactly four non-empty fields.
	 * StringTokenizer skips empty fields, so "http-get:*:video/mp4:*" gives four fields while
	 * "a::b:c" gives three and returns null.
	 */
	public static ProtocolInfo ParseProtocolInfo(String protocolInfo) {
		// A null argument throws NullPointerException here.
		StringTokenizer tokenizer = new StringTokenizer(protocolInfo, ":", false);
		if(tokenizer.countTokens() != 4)
			return null;
		
		ProtocolInfo pi = new ProtocolInfo();
		
		pi.mProtocol = protocolInfo;
		pi.mFirst = tokenizer.nextToken();
		pi.mSecond = tokenizer.nextToken();
		pi.mThird = tokenizer.nextToken();
		pi.mFourth = tokenizer.nextToken();
		
		// The fourth field is read as ';'-separated key=value pairs. For example
		// "DLNA.ORG_PN=AVC_MP4;DLNA.ORG_OP=01" yields PN "AVC_MP4" and OP "01".
		tokenizer = new StringTokenizer(pi.mFourth, ";", false);
		while(tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			String[] features = token.split("=");
			// Pairs without exactly one '=' are dropped, including "KEY=", because split discards
			// the trailing empty string. A repeated key keeps its last value.
			if(features.length == 2) {
				String key = features[0];
				String value = features[1];
				pi.mDlnaFeatures.put(key, value);
			}
		}
		
		return pi;
	}
	
	/**
	 * Return protocol/network fields of protocol info.
	 * @return Protocol 
	 */
	public String get1stField(){
		return mFirst;
	}

	/**
	 * Return content fields of protocol info.
	 * @return Content 
	 */
	public String get2ndField(){
		return mSecond;
	}
	
	/**
	 * Return third field of protocol info.
	 * @return third field
	 */
	public String get3rdField() {
		return mThird;
	}
	
	/**
	 * Return 4 fields of protocol info.
	 * @return DLNA features  
	 */
	public String get4thField(){
		return mFourth;
	}
	
	/**
	 * Return flags field of protocol info.
	 * @return DLNA flags  
	 */
	public String getDlnaFlags() {
		// Null when the fourth field has no such key.
		return mDlnaFeatures.get(DLNA_ORG_FLAGS);
	}
	
	/**
	 * Return operation field of protocol info.
	 * @return DLNA operation  
	 */
	public String getDlnaOP() {
		return mDlnaFeatures.get(DLNA_ORG_OP);
	}
	
	/**
	 * Return profile name.
	 * @return ProfileName
	 */
	public String getDlnaPN() {
		return mDlnaFeatures.get(DLNA_ORG_PN);
	}
	
	public String getProtocol() {
		return mProtocol;
	}
}
