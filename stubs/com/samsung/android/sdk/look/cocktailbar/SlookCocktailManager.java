/*
 * Stand-in for the edge-panel SDK's manager
 * (com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager): keeps the content last set for
 * each panel; the host has no edge panel to show it on.
 */
package com.samsung.android.sdk.look.cocktailbar;

import android.content.Context;
import android.util.SparseArray;
import android.widget.RemoteViews;

/**
 * One manager is made on the first getInstance, whatever context is passed, and updateCocktail
 * only files each CocktailInfo under its panel id, replacing the previous one for that id.
 */
public class SlookCocktailManager {

    private static SlookCocktailManager sInstance;

    private final SparseArray<CocktailInfo> mPanels = new SparseArray<>();

    public static synchronized SlookCocktailManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SlookCocktailManager();
        }
        return sInstance;
    }

    public synchronized void updateCocktail(int cocktailId, CocktailInfo cocktailInfo) {
        mPanels.put(cocktailId, cocktailInfo);
    }

    public static class CocktailInfo {

        final RemoteViews mContentView;

        final int mCategory;

        final int mDisplayPolicy;

        CocktailInfo(RemoteViews contentView, int category, int displayPolicy) {
            mContentView = contentView;
            mCategory = category;
            mDisplayPolicy = displayPolicy;
        }

        public static class Builder {

            private final RemoteViews mContentView;

            private int mCategory;

            private int mDisplayPolicy;

            public Builder(RemoteViews contentView) {
                mContentView = contentView;
            }

            public Builder setCategory(int category) {
                mCategory = category;
                return this;
            }

            public Builder setDisplayPolicy(int displayPolicy) {
                mDisplayPolicy = displayPolicy;
                return this;
            }

            public CocktailInfo build() {
                return new CocktailInfo(mContentView, mCategory, mDisplayPolicy);
            }
        }
    }
}
