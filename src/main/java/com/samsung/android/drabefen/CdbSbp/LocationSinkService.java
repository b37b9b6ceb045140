/*
 * Parses location replies that arrive as binary object responses and forwards them as nested
 * Bundles. handleObjResponse accepts only the GeoLocation object. It reads an element count, then
 * for each element a 4-byte UID and a one-byte type tag. It hands the coordinates container to
 * Coordinates.deserializeData and reads the timestamp itself. On success the decoded GeoLocation
 * becomes a Bundle tree keyed by "0x%08x" UID strings and is passed to notifyCommonApi; any
 * decoding error stops the service and reports failure with no bundle.
 */
package com.samsung.android.drabefen.CdbSbp;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.drabefen.util.AcsLog;

import java.nio.ByteBuffer;

public class LocationSinkService extends SbpSink {
	/**
	 * Service id given at construction; passed to notifyCommonApi and stopService in
	 * handleObjResponse.
	 */
	public final int mServiceId;
	public static final String mName = "com.drabefen.location";

	public static final String TAG = "LocationSinkService";

	/**
	 * Upper bound on the element count of a coordinates container, equal to the seven double
	 * fields of Coordinates; handleObjResponse rejects a larger count with code 3 before reading
	 * any coordinate.
	 */
	public static final int LOCATION_MAX_COORD_ELEMENTS = 7;

	/**
	 * Holds one decoded coordinates container; a field stays 0.0 unless its UID appears in the
	 * stream.
	 */
	static class Coordinates implements IDeserializeData {

		public static final int coordUid = 0xbad026d0;
		public static final int coUID = 0x345d2c16;
		public static final int latUid = 0x64f8f3f1;
		public static final int longUid = 0x7581892a;
		public static final int altUid = 0x970e9047;
		public static final int altAccUid = 0xc28b9440;
		public static final int headUid = 0x813c675d;
		public static final int speedUid = 0x23234962;
		public static final int accUid = 0x5ec654de;

		public double latitude;
		public double longitude;
		public double altitude;
		public double accuracy;
		public double altitudeAccuracy;
		public double heading;
		public double speed;

		@Override
		public int deserializeData(ByteBuffer buffer, int noElements) {
			double tmpDouble;
			int tmpUid;
			int retVal = 0;

			for (int loop = 0; loop < noElements; loop++) {

				tmpUid = buffer.getInt();

				// every coordinate member is a 64-bit float
				if (0x88 != (buffer.get() & 0xff)) {
					AcsLog.e(TAG, "ERROR GeoLocation coord varibale dataType mismatch");
					retVal = 3;
					break;
				}
				tmpDouble = buffer.getDouble();

				switch (tmpUid) {

				case latUid:
					latitude = tmpDouble;
					break;
				case longUid:
					longitude = tmpDouble;
					break;
				case altUid:
					altitude = tmpDouble;
					break;
				case altAccUid:
					altitudeAccuracy = tmpDouble;
					break;
				case headUid:
					heading = tmpDouble;
					break;
				case accUid:
					accuracy = tmpDouble;
					break;
				case speedUid:
					speed = tmpDouble;
					break;
				default:
					AcsLog.e(TAG, "ERROR received wrong UID:"
							+ Integer.toHexString(tmpUid));
					break;
				}
			}
			return retVal;
		}

		@Override
		public Bundle getAsBundle() {
			Bundle retBundle = new Bundle();
			retBundle.putInt("UID", coUID);
			Bundle latBundle = new Bundle();
			latBundle.putDouble("VALUE", latitude);
			Bundle longBundle = new Bundle();
			longBundle.putDouble("VALUE", longitude);
			Bundle altBundle = new Bundle();
			altBundle.putDouble("VALUE", altitude);
			Bundle accBundle = new Bundle();
			accBundle.putDouble("VALUE", accuracy);
			Bundle altAccBundle = new Bundle();
			altAccBundle.putDouble("VALUE", altitudeAccuracy);
			Bundle headBundle = new Bundle();
			headBundle.putDouble("VALUE", heading);
			Bundle speedBundle = new Bundle();
			speedBundle.putDouble("VALUE", speed);

			retBundle.putBundle(Integer.toHexString(latUid), latBundle);
			retBundle.putBundle(Integer.toHexString(longUid), longBundle);
			retBundle.putBundle(Integer.toHexString(altUid), altBundle);
			retBundle.putBundle(Integer.toHexString(altAccUid), altAccBundle);
			retBundle.putBundle(Integer.toHexString(headUid), headBundle);
			retBundle.putBundle(Integer.toHexString(accUid), accBundle);
			retBundle.putBundle(Integer.toHexString(speedUid), speedBundle);
			return retBundle;
		}

	}

	/**
	 * Decoded GeoLocation object: coord stays null when the reply has no coordinates element, and
	 * timeStamp stays 0 when it has no timestamp.
	 */
	static class GeoLocation {
		public static final int UID = 0x572a6461;
		public static final int timeStampUid = 0x59413fd1;
		public Coordinates coord;
		public long timeStamp;
	}

	public LocationSinkService(int serviceId) {
		mServiceId = serviceId;
	}

	@Override
	public void initializeHandler() {
		// Bound to the calling thread's looper, so initializeHandler must run on a thread that has
		// a Looper. After the base handling, a message with arg2 equal to 1 is logged as a
		// timeout, with what shown as the object UID and arg1 as the command.
		mHandler = new SinkHandler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.arg2 == 1) {
					AcsLog.e(TAG, "ERROR timeout occured for obj:"
							+ Integer.toHexString(msg.what) + " ,cmd:"
							+ Integer.toHexString((msg.arg1)));
				}
			}
		};
	}

	@Override
	public void setObject(int serviceId, int objUid, Bundle bundle) {
		super.setObject(serviceId, objUid, bundle);
	}

	@Override
	public void handleObjResponse(ByteBuffer buffer, int objUid) {
		AcsLog.d(TAG, "handleObjResponse received objUid:"
				+ Integer.toHexString(objUid));
		// Result code: 0 success, 2 missing end byte, 3 type or count mismatch, 4 unknown element
		// UID; any nonzero value leads to the failure branch after the loop.
		int retVal = 0;
		int tmpInt = 0;

		int noOfElems = buffer.getInt();
		if (objUid == GeoLocation.UID) {
			AcsLog.d(TAG, "GeoLocation obj");
			GeoLocation LocationObj = new GeoLocation();

			for (int loop = 0; loop < noOfElems; loop++) {
				tmpInt = buffer.getInt();

				if (Coordinates.coordUid == tmpInt) {

					// container type
					if (0xa1 == (buffer
							.get() & 0xff)) {
						// Element count of the container, checked against the limit before any
						// coordinate is read.
						tmpInt = buffer.getInt();
						if (tmpInt <= LOCATION_MAX_COORD_ELEMENTS) {
							LocationObj.coord = new Coordinates();
							if (0 != (retVal = LocationObj.coord
									.deserializeData(buffer, tmpInt))) {
								break;
							}else if ((byte) 0x81 != (buffer.get())) {
								retVal = 2;
								AcsLog.e(TAG, "ERROR couldn't found END");
								break;
							} else {
								AcsLog.d(TAG, "found success coord var");
							}
						} else {
							AcsLog.e(TAG,
									"ERROR received more elements in coord STRUCTURE");
							retVal = 3;
							break;
						}
					} else {
						AcsLog.e(TAG,
								"ERROR GeoLocation coord dataType mismatch");
						retVal = 3;
						// The loop goes on to the next element with retVal set to 3. A later
						// coordinates element assigns retVal from deserializeData and can set it
						// back to 0.
						continue;
					}
				} else if (GeoLocation.timeStampUid == tmpInt) {
					// long type
					if (0x86 == (buffer.get() & 0xff)) {
						LocationObj.timeStamp = buffer.getLong();
					} else {
						AcsLog.e(TAG,
								"ERROR GeoLocation timestamp dataType mismatch");
						retVal = 3;
						break;
					}
					// The timestamp must be followed by a 0xb0 byte, or the reply fails with code
					// 2.
					if (0xb0 != (buffer.get() & 0xff)) {
						AcsLog.e(TAG, "END_C mismatch");
						retVal = 2;
						break;
					}
				} else {
					AcsLog.e(TAG,
							"ERROR GeoLocation coord UID mismatch");
					retVal = 4;
					break;
				}

			}

			if (retVal == 0) {
				Bundle rootBundle = new Bundle();
				Bundle coBundle = new Bundle();

				Bundle latBundle = new Bundle();
				Bundle longBundle = new Bundle();
				Bundle altBundle = new Bundle();
				Bundle accBundle = new Bundle();
				Bundle altAccBundle = new Bundle();
				Bundle headBundle = new Bundle();
				Bundle speedBundle = new Bundle();

				Bundle timestampBundle = new Bundle();

				// A reply without the coordinates block still reports its timestamp.
				if (LocationObj.coord != null) {
					latBundle.putDouble("VALUE", LocationObj.coord.latitude);
					longBundle.putDouble("VALUE", LocationObj.coord.longitude);
					altBundle.putDouble("VALUE", LocationObj.coord.altitude);
					accBundle.putDouble("VALUE", LocationObj.coord.accuracy);
					altAccBundle.putDouble("VALUE", LocationObj.coord.altitudeAccuracy);
					headBundle.putDouble("VALUE", LocationObj.coord.heading);
					speedBundle.putDouble("VALUE", LocationObj.coord.speed);

					coBundle.putBundle(String.format("0x%08x", Coordinates.latUid), latBundle);
					coBundle.putBundle(String.format("0x%08x", Coordinates.longUid), longBundle);
					coBundle.putBundle(String.format("0x%08x", Coordinates.altUid), altBundle);
					coBundle.putBundle(String.format("0x%08x", Coordinates.accUid), accBundle);
					coBundle.putBundle(String.format("0x%08x", Coordinates.altAccUid), altAccBundle);
					coBundle.putBundle(String.format("0x%08x", Coordinates.headUid), headBundle);
					coBundle.putBundle(String.format("0x%08x", Coordinates.speedUid), speedBundle);
				}

				timestampBundle
						.putLong("VALUE", LocationObj.timeStamp);

				// The timestamp goes into the same inner bundle as the coordinate values, under
				// its own key "0x59413fd1". The whole inner bundle is then stored under the
				// coordinates container UID.
				coBundle.putBundle(String.format("0x%08x", GeoLocation.timeStampUid),
						timestampBundle);
				rootBundle.putBundle(
						String.format("0x%08x", Coordinates.coordUid),
						coBundle);
				notifyCommonApi(
						177, mServiceId,
						objUid, true, rootBundle);
			} else {

				// On any error the service is stopped before the failure is reported, and no
				// bundle is sent.
				stopService(mServiceId);
				notifyCommonApi(
						177, mServiceId,
						objUid, false, null);

			}

		} else {
			// Any other object UID is only logged; no notification is sent.
			AcsLog.d(TAG, "ERROR received unexpected objUid:"
					+ Integer.toHexString(objUid));
		}
	}
}
