/*
 * Supplies the edge-panel content: on each update it builds RemoteViews from the cocktail_panel
 * layout, wraps it in one CocktailInfo with fixed category and display-policy values, and pushes
 * that same info to every cocktail id the manager passes in.
 */
package com.samsung.android.app.drabefen;

import android.content.Context;
import android.widget.RemoteViews;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager.CocktailInfo;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;

public class TMCocktailProvider extends SlookCocktailProvider {

    @Override
    public void onUpdate(Context context, SlookCocktailManager cocktailBarManager,
            int[] cocktailIds) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.cocktail_panel);
        CocktailInfo cocktailInfo = new CocktailInfo.Builder(contentView).setCategory(1)
                .setDisplayPolicy(159).build();
        // An empty id array updates nothing.
        for (int i = 0; i < cocktailIds.length; i++)
        {
            cocktailBarManager.updateCocktail(cocktailIds[i], cocktailInfo);
        }
    }

}
