/*
 * Stand-in for the edge-panel SDK's provider
 * (com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider): a receiver that hands a panel
 * update broadcast on to onUpdate.
 */
package com.samsung.android.sdk.look.cocktailbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SlookCocktailProvider extends BroadcastReceiver {

    static final String ACTION_COCKTAIL_UPDATE =
            "com.samsung.android.cocktail.v2.action.COCKTAIL_UPDATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        int[] cocktailIds = intent.getIntArrayExtra("cocktailIds");
        if (ACTION_COCKTAIL_UPDATE.equals(intent.getAction()) && cocktailIds != null) {
            onUpdate(context, SlookCocktailManager.getInstance(context), cocktailIds);
        }
    }

    public void onUpdate(Context context, SlookCocktailManager cocktailManager, int[] cocktailIds) {
    }
}
