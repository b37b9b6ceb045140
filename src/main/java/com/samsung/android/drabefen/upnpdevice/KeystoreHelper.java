/*
 * Reads an X.509 certificate for a given id out of a PKCS12 keystore file stored in the app's data
 * directory and hands back its encoded bytes. getKeystoreContent is the public entry point: it
 * calls getCertificate, which reopens and loads the keystore from disk on every call, looks up the
 * certificate chain under the id as alias, and returns its first certificate. Every failure along
 * the way is logged and turned into a null return, so callers only need a null check.
 */
package com.samsung.android.drabefen.upnpdevice;

import android.content.Context;

import com.samsung.android.drabefen.util.AcsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class KeystoreHelper {
	private final Context mContext;
	/**
	 * Overwritten by each getCertificate call with a freshly loaded keystore; it is read only
	 * after a load that raised no exception.
	 */
	private KeyStore mKeyStore;
	private static final String LOG_TAG = "KeyStoreHelper";

	public KeystoreHelper( Context context ) {
		mContext = context;
	}

	private X509Certificate getCertificate(String id) {
		AcsLog.d(LOG_TAG," getCertificate Entry for appId:"+id);
		if(id==null){
			AcsLog.e(LOG_TAG," getCertificate Id is NULL");
			return null;
		}
		// The keystore path is dataDir + "/" + ACMS_KEYSTORE_NAME; if that file is absent,
		// FileNotFoundException sets the error flag and the method returns null.
		String dataDirString = mContext.getApplicationInfo().dataDir;
		String keystoreLoc = dataDirString + "/"+ TM_Constants.ACMS_KEYSTORE_NAME;
		AcsLog.d(LOG_TAG,"getCertChain keystore location "+ keystoreLoc);
		File keystoreFile = new File(keystoreLoc);
		FileInputStream inpStream=null;
		// Any of the caught exceptions sets this flag, so the lookup below never runs against a
		// keystore that failed to load.
		boolean error = false;

		try {
			inpStream = new FileInputStream(keystoreFile);
			mKeyStore = KeyStore.getInstance(TM_Constants.KEYSTORE_INSTANCE);
			mKeyStore.load(inpStream, TM_Constants.KEYSTORE_PWD.toCharArray());

		} catch (FileNotFoundException e) {
			AcsLog.d(LOG_TAG,"getCertificate FileNotFoundException occured" + keystoreLoc);
			e.printStackTrace();
			error = true;
		} catch (NoSuchAlgorithmException e) {
			AcsLog.d(LOG_TAG,"getCertificate NoSuchAlgorithmException occured");
			e.printStackTrace();
			error = true;
		} catch (CertificateException e) {
			AcsLog.d(LOG_TAG,"getCertificate CertificateException occured");
			e.printStackTrace();
			error = true;
		} catch (KeyStoreException e) {
			AcsLog.d(LOG_TAG,"getCertificate KeyStoreException occured");
			e.printStackTrace();
			error = true;
		} catch (IOException e) {
			AcsLog.d(LOG_TAG,"getCertificate IOException occured");
			e.printStackTrace();
			error = true;
		}
		// The stream is closed after both the success and the failure paths, and before the early
		// return, so an open file is not left behind.
		if(inpStream!=null){
			try {
				inpStream.close();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}

		if(error)
			return null;

		try {
			// The id is used as the keystore alias; getCertificateChain returns null when the
			// alias does not exist or holds no certificate chain.
			Certificate[] chain = mKeyStore.getCertificateChain(id);
			if(chain==null){
				AcsLog.e(LOG_TAG,"Given appId not present in Keystore");
				return null;
			}
			// Index 0 of a KeyStore chain is the entry's own certificate, with any issuers
			// following it.
			X509Certificate cert  = (X509Certificate)chain[0];
			AcsLog.d(LOG_TAG,"getCertificate Exit for Id:"+id);
			return cert;
		} catch (KeyStoreException e) {
			e.printStackTrace();
			return null;
		}

	}
	
	public byte[] getKeystoreContent(String appId){
		X509Certificate cert = getCertificate(appId);
		AcsLog.d(LOG_TAG,"Reading the Certificate from Keystore");
		if(cert==null){
			AcsLog.d(LOG_TAG,"getKeystoreContent No certificate present in Keystore for appId"+appId);
			return null;
		}
		try{
			// Returns the certificate's DER encoding; a CertificateEncodingException yields null,
			// the same as a missing certificate.
			return cert.getEncoded();
		} catch(CertificateEncodingException ce){
			AcsLog.e(LOG_TAG,"getKeystoreContent CertificateEncodingException for appId"+appId);
			ce.printStackTrace();
			return null;
		}
	}
}
