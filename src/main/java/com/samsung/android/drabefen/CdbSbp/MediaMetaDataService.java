/*
 * Defines the media objects this source exchanges and converts them between Bundles and a binary
 * element format. Each nested class pairs its fields with 4-byte UID constants. parseBundle reads
 * sub-bundles keyed by "0x%08x" UID strings that hold "VALUE", serializeData writes a UID, a
 * one-byte type tag and the value, and getLength sizes the buffer. getBufferFromBundle picks the
 * class for an object UID, fills and serializes it through SerialDeserialUtils, and records the
 * element count that getNumberOfElements later returns. Incoming data is decoded only for
 * ControlMediaItem, in deserializeAndGetBundle.
 */
package com.samsung.android.drabefen.CdbSbp;

import android.os.Bundle;
import android.os.Looper;

import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.conditional;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.defaultval;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.mandatory;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.optional;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.readable;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.uid;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.unit;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.writable;
import com.samsung.android.drabefen.util.AcsLog;

import java.nio.ByteBuffer;
import java.util.Set;

public class MediaMetaDataService extends SbpSource {
	private static final String zeroStr = "";

	public static final String TAG = "MediaMetaDataService";

	public static final byte STOPPED = 0x0;
	public static final byte STOP = 0x1;

	/**
	 * Element count of the object last chosen by getBufferFromBundle; getNumberOfElements returns
	 * it, so it only means something after that call.
	 */
	public int noOfElements = 0;

	@mandatory
	@readable
	@uid(MediaPlayerStatus.mediaPlayerStatusObjUID)
	static class MediaPlayerStatus implements IObjInterface {
		@Override
		public void parseBundle(Bundle bundle) {
			AcsLog.d(TAG, "MediaPlayerStatus parseBundle");
			playingAppId = bundle.getInt("appID");
			Bundle tempBundle = null;
			Set<String> keys = bundle.keySet();
			for (String key : keys) {
				tempBundle = bundle.getBundle(key);
				if (tempBundle != null) {
					if (String.format("0x%08x", mediaPlayerStatusUID)
							.equalsIgnoreCase(key)) {
						mediaPlayerStatus = tempBundle.getByte("VALUE");
						AcsLog.d(TAG, "MediaPlayerStatus parseBundle mediaPlayerStatus:"
								+ mediaPlayerStatus);
					}
				}
			}
			AcsLog.d(TAG, "MediaPlayerStatus parseBundle playingAppID:"
					+ playingAppId);
		}

		@mandatory
		@uid(mediaPlayerStatusUID)
		public byte mediaPlayerStatus = 0;

		@mandatory
		@uid(playingAppIdUID)
		public int playingAppId;

		@Override
		public ByteBuffer serializeData() {
			// Writes exactly 15 bytes, matching getLength. The app id goes first as UID, tag 0x85
			// and a 4-byte int, then the status as UID, tag 0x83 and one byte. The buffer is
			// returned with its position at the end, not flipped.
			ByteBuffer buffer = ByteBuffer.allocate(15);
			buffer.putInt(playingAppIdUID).put((byte) 0x85)
					.putInt(playingAppId);
			buffer.putInt(mediaPlayerStatusUID).put((byte) 0x83)
					.put(mediaPlayerStatus);
			return buffer;
		}

		@Override
		public int getLength() {
			return 4 + 1 + 4 + 4 + 1 + 1;
		}

		/**
		 * Field names in the order serializeData writes them.
		 */
		public String[] order = { "playingAppId", "mediaPlayerStatus" };

		public static final int NO_OF_ELEMENTS = 2;
		public static final int mediaPlayerStatusObjUID = 0x5336a7b2;

		public static final int mediaPlayerStatusUID = 0x3a2627d2;
		public static final int playingAppIdUID = 0xcc99c513;
	}

	public static class MediaItem implements IObjInterface {

		@Override
		public void parseBundle(Bundle bundle) {

			AcsLog.d(TAG, "MediaItem parseBundle");
			init();
			Bundle tempBundle = null;
			Set<String> keys = bundle.keySet();
			for (String key : keys) {
				tempBundle = bundle.getBundle(key);
				if (tempBundle != null) {

					if ("0xb62c9639".equalsIgnoreCase(key)) {
						this.duration = tempBundle.getInt("VALUE");
						noOfElements++;
					} else if ("0x28c9dd73".equalsIgnoreCase(key)) {
						this.title = tempBundle.getString("VALUE");
						noOfElements++;
					} else if ("0xa3b8740c".equalsIgnoreCase(key)) {
						this.artist = tempBundle.getString("VALUE");
						noOfElements++;
					} else if ("0xa0ff2dca".equalsIgnoreCase(key)) {
						this.album = tempBundle.getString("VALUE");
						noOfElements++;
						AcsLog.d(TAG, "found album:" + album);
					} else if ("0xe73ed082".equalsIgnoreCase(key)) {
						this.year = tempBundle.getString("VALUE");
						noOfElements++;
						AcsLog.d(TAG, "found year:" + year);
					} else if ("0xf8bf6bde".equalsIgnoreCase(key)) {
						this.genere = tempBundle.getString("VALUE");
						noOfElements++;
						AcsLog.d(TAG, "found genere:" + genere);
					} else if ("0x107e35f3".equalsIgnoreCase(key)) {
						this.mimetype = tempBundle.getString("VALUE");
						noOfElements++;
						AcsLog.d(TAG, "found mimetype:" + mimetype);
					} else if ("0x47d5bb4f".equalsIgnoreCase(key)) {

						this.artwork = tempBundle.getByteArray("VALUE");
						noOfElements++;
						AcsLog.d(TAG, "found artwork:" + artwork.length);
					}

				}
			}

		}

		/**
		 * Sets the strings and artwork to null, replacing the "" defaults, so getLength counts
		 * only fields the latest bundle supplied.
		 */
		private void init() {
			noOfElements = 0;
			title = null;
			artist = null;
			album = null;
			year = null;
			genere = null;
			mimetype = null;
			artwork = null;
		}

		@Override
		public ByteBuffer serializeData() {
			// Capacity is getLength plus 128 bytes. duration is written only when non-negative, so
			// the default -1 leaves it out. Strings go through getPrimitiveDataBuffer. Artwork is
			// written as UID, tag 0x90, 4-byte length and the raw bytes, and a final 0x81 byte
			// closes the item.
			ByteBuffer buffer = ByteBuffer.allocate(128 + this.getLength());
			if (duration >= 0) {
				buffer.putInt(durationUID).put((byte) 0x85)
						.putInt(duration);
			}

			AcsLog.d(TAG, "allocated MediaItem length:" + buffer.capacity()
					+ " ,elems:" + noOfElements);
			getPrimitiveDataBuffer(titleUID, title, buffer);
			getPrimitiveDataBuffer(artistUID, artist, buffer);
			getPrimitiveDataBuffer(albumUID, album, buffer);
			getPrimitiveDataBuffer(yearUID, year, buffer);
			getPrimitiveDataBuffer(genereUID, genere, buffer);
			getPrimitiveDataBuffer(mimetypeUID, mimetype, buffer);
			if (artwork != null) {
				buffer.putInt(artworkUID).put((byte) 0x90);
				buffer.putInt(artwork.length).put(artwork);
			}
			buffer.put((byte) 0x81);
			return buffer;
		}

		@Override
		public int getLength() {
			int length = 0;
			if (duration >= 0)
				length += 4;
			if (title != null)
				length += title.length();
			if (artist != null)
				length += artist.length();
			if (album != null)
				length += album.length();
			if (year != null)
				length += year.length();
			if (genere != null)
				length += genere.length();
			if (mimetype != null)
				length += mimetype.length();
			length *= 2;
			if (artwork != null)
				length += artwork.length;
			return length;
		}

		@mandatory
		@uid(titleUID)
		public String title;
		@mandatory
		@uid(artistUID)
		public String artist;
		@optional
		@defaultval("")
		@uid(albumUID)
		public String album = zeroStr;
		@optional
		@defaultval("")
		@uid(yearUID)
		public String year = zeroStr;
		@optional
		@defaultval("")
		@uid(genereUID)
		public String genere = zeroStr;
		@defaultval("")
		@conditional("artwork")
		@uid(mimetypeUID)
		public String mimetype = zeroStr;
		@optional
		@defaultval("null")
		@uid(artworkUID)
		public byte artwork[] = null;
		/**
		 * -1 marks an absent duration; serializeData and getLength both test duration >= 0.
		 */
		@optional
		@defaultval("-1")
		@unit("milliseconds")
		@uid(durationUID)
		public int duration = -1;

		/**
		 * Number of fields matched by the last parseBundle; CurrentMediaItem and NextMediaItem
		 * write it into their container header.
		 */
		public int noOfElements = 0;
		public String[] order = { "duration", "title", "artist", "album",
				"year", "genere", "mimetype", "artwork" };

		public static final int durationUID = 0xb62c9639;
		public static final int titleUID = 0x28c9dd73;
		public static final int artistUID = 0xa3b8740c;
		public static final int albumUID = 0xa0ff2dca;
		public static final int yearUID = 0xe73ed082;
		public static final int genereUID = 0xf8bf6bde;
		public static final int mimetypeUID = 0x107e35f3;
		public static final int artworkUID = 0x47d5bb4f;
	}

	@mandatory
	@readable
	@uid(CurrentMediaItem.currentMediaItemObjUID)
	public static class CurrentMediaItem implements IObjInterface {

		@Override
		public void parseBundle(Bundle bundle) {
			Bundle tempBundle = null;

			if (bundle != null) {
				AcsLog.d(TAG, "Found key:" + String.format("0x%08x",
						CurrentMediaItem.currentMediaItemUID));
				tempBundle = bundle.getBundle(String.format("0x%08x",
						CurrentMediaItem.currentMediaItemUID));
				currentMediaItem.parseBundle(tempBundle);
			}

		}

		@mandatory
		@uid(currentMediaItemUID)
		public MediaItem currentMediaItem = new MediaItem();

		@Override
		public ByteBuffer serializeData() {
			ByteBuffer temp = currentMediaItem.serializeData();
			ByteBuffer buffer = ByteBuffer.allocate(temp.position() + 1 + 4
					+ 4);

			temp.flip();
			buffer.putInt(currentMediaItemUID).put((byte) 0xa1)
					.putInt(currentMediaItem.noOfElements).put(temp);
			return buffer;
		}

		@Override
		public int getLength() {
			// Item estimate plus 9 header bytes and 128 more; getBufferFromBundle adds its own 128
			// on top of this.
			return currentMediaItem.getLength() + 4 + 1 + 4 + 128;
		}

		public String[] order = { "currentMediaItem" };
		public static final int currentMediaItemObjUID = 0x954b7043;

		public static final int NO_OF_ELEMENTS = 1;
		public static final int currentMediaItemUID = 0x49d9e823;
	}

	@readable
	@optional
	@uid(NextMediaItem.nextMediaObjItemUID)
	public static class NextMediaItem implements IObjInterface {

		@Override
		public void parseBundle(Bundle bundle) {
			Bundle tempBundle = null;

			AcsLog.d(TAG, "NextMediaItem parseBundle");
			if (bundle != null) {
				AcsLog.d(TAG, "Found key:" + String.format("0x%08x",
						NextMediaItem.nextMediaItemUID));
				tempBundle = bundle.getBundle(String.format("0x%08x",
						NextMediaItem.nextMediaItemUID));
				this.nextMediaItem.parseBundle(tempBundle);
			}
		}

		@mandatory
		@uid(nextMediaItemUID)
		public MediaItem nextMediaItem = new MediaItem();

		@Override
		public ByteBuffer serializeData() {
			ByteBuffer temp = nextMediaItem.serializeData();
			ByteBuffer buffer = ByteBuffer.allocate(temp.position() + 1 + 4
					+ 4);

			temp.flip();
			buffer.putInt(nextMediaItemUID).put((byte) 0xa1)
					.putInt(nextMediaItem.noOfElements).put(temp);
			return buffer;
		}

		@Override
		public int getLength() {
			return nextMediaItem.getLength() + 4 + 1 + 4 + 128;
		}

		public String[] order = { "nextMediaItem" };
		public static final int nextMediaObjItemUID = 0x7fe6e95f;

		public static final int NO_OF_ELEMENTS = 1;
		public static final int nextMediaItemUID = 0x10ea897f;
	}

	@uid(PlaybakPosition.playbackPositionUID)
	@optional
	static class PlaybakPosition implements IObjInterface {

		@Override
		public void parseBundle(Bundle bundle) {
			Bundle tempBundle = bundle
					.getBundle(String.format("0x%08x", playedUID));
			if (tempBundle != null) {
				played = tempBundle.getInt("VALUE");
				AcsLog.d(TAG, "PlaybackPosition parseBundle played:" + played);
			}
		}

		@mandatory
		@unit("milliseconds")
		@uid(playedUID)
		public int played;

		@Override
		public ByteBuffer serializeData() {
			// Writes 9 bytes: UID, tag 0x85 and the 4-byte position. getLength reports 137, which
			// includes 128 more.
			ByteBuffer buffer = ByteBuffer.allocate(4 + 1 + 4);

			buffer.putInt(playedUID).put((byte) 0x85).putInt(played);
			return buffer;
		}

		@Override
		public int getLength() {
			return 4 + 1 + 4 + 128;
		}

		public String[] order = { "played" };
		public static final int playbackPositionUID = 0x21cac1c9;

		public static final int NO_OF_ELEMENTS = 1;
		public static final int playedUID = 0xec996318;
	}

	@writable
	@optional
	@uid(ControlMediaItem.controlMediaItemUID)
	public static class ControlMediaItem implements IObjInterface,
			SbpSink.IDeserializeData {
		@mandatory
		@uid(commandUID)
		public byte command = 1;

		public String[] order = { "command" };
		public static final int commandUID = 0xfe02da06;

		public static final int controlMediaItemUID = 0x05f6417f;

		@Override
		public void parseBundle(Bundle bundle) {
		}

		@Override
		public ByteBuffer serializeData() {
			return null;
		}

		@Override
		public int getLength() {
			return 18;
		}

		@Override
		public Bundle getAsBundle() {
			Bundle bundle = new Bundle();
			bundle.putInt("UID", controlMediaItemUID);

			Bundle commandBundle = new Bundle();
			commandBundle.putInt("TYPE", 0x83);
			commandBundle.putByte("VALUE", command);
			bundle.putBundle(String.format("0x%08x", commandUID), commandBundle);

			return bundle;
		}

		@Override
		public int deserializeData(ByteBuffer buffer, int noOfElement) {
			return 0;
		}
	}

	public MediaMetaDataService(int serviceId) {
		mServiceId = serviceId;
	}

	@Override
	public Bundle deserializeAndGetBundle(int objUid, int length,
			ByteBuffer buffer) {
		Bundle retBundle = new Bundle();
		if (objUid == ControlMediaItem.controlMediaItemUID) {
			AcsLog.d(TAG,
					"deserializeAndGetBundle found controlMediaItem obj");
			retBundle.putInt("UID", objUid);

			retBundle.putInt("TYPE", 0xa1);
			ControlMediaItem tempObj = new ControlMediaItem();

			SerialDeserialUtils.deserialToBundleFromBuffer(buffer, tempObj,
					length, retBundle);
		}
		return retBundle;
	}

	@Override
	public void initializeHandler(Looper looper) {
		// mHandler is assigned before the superclass initialization runs, so that call already
		// finds this handler.
		mHandler = new SourceHandler(looper);
		super.initializeHandler(looper);
	}

	@Override
	public ByteBuffer getBufferFromBundle(int objUid, Bundle bundle) {
		IObjInterface obj = null;
		ByteBuffer retBuff = null;

		switch (objUid) {

		case PlaybakPosition.playbackPositionUID:
			obj = new PlaybakPosition();
			noOfElements = PlaybakPosition.NO_OF_ELEMENTS;
			break;
		case CurrentMediaItem.currentMediaItemObjUID:
			obj = new CurrentMediaItem();
			noOfElements = CurrentMediaItem.NO_OF_ELEMENTS;
			break;
		case NextMediaItem.nextMediaObjItemUID:
			obj = new NextMediaItem();
			noOfElements = NextMediaItem.NO_OF_ELEMENTS;
			break;
		case MediaPlayerStatus.mediaPlayerStatusObjUID:
			obj = new MediaPlayerStatus();
			noOfElements = MediaPlayerStatus.NO_OF_ELEMENTS;
			break;
		case ControlMediaItem.controlMediaItemUID:
			obj = new ControlMediaItem();
			noOfElements = 1;
			break;
		case 0xe5ba0cdc:
			obj = new MetaInfoObjects();
			noOfElements = 1;
			break;
		default:
			AcsLog.e(TAG, "No obj definition for:"
					+ String.format("0x%08x", objUid));
			break;
		}
		if (obj != null) {
			SerialDeserialUtils.fillObjWithAnnotation(bundle, obj);
			retBuff = ByteBuffer.allocate(128 + obj.getLength());
			SerialDeserialUtils.serializeToByteBufferWithOrder(retBuff, obj);
		}
		return retBuff;
	}

	@Override
	public int getNumberOfElements() {
		return noOfElements;
	}

	/**
	 * Service id given at construction.
	 */
	public final int mServiceId;
}
