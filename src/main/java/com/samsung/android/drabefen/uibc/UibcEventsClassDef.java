/*
 * Plain data holders for UI context and audio context event lists, each carrying a reference id
 * and a byte count next to a fixed-size array.
 */
package com.samsung.android.drabefen.uibc;

public class UibcEventsClassDef {
    public static class UiContextEventList {
        public static class UiContextEvent {
            public int appID;
            public int applicationCategory;
            public short height;
            public int contentCategory;
            public short width;
            public short xPos;
            public short yPos;
            public short trustLevelApp;
            public short trustLevelContent;

        }
        public byte numberOfContexts;
        public int ref;
        /**
         * The ten slots are null until they are filled, and numberOfContexts records how many are
         * in use.
         */
        public UiContextEvent[] event= new UiContextEvent[10];
    }

/**Different type of audio info**/
    public static class AudioAppInfo {
        public int applicationCategory;
        public int appID;
    }

/******************audio context event structure  defination *******************/

    public static class AudioContextEventList {
        /**
         * Has room for 25 entries, and numberOfEvents counts how many are set.
         */
        public AudioAppInfo[] AppInfoLst =new AudioAppInfo[25];
        public int ref;
        public byte numberOfEvents;

    }
}
