/*
 * Sends the cocktail update broadcast with ids 3 and 7 and runs the main looper. It then reads the
 * Slook manager's private panel table by reflection and expects one entry per id, each with the
 * app's panel layout, category 1 and display policy 159.
 */
package com.samsung.android.app.drabefen;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The edge panel: the system's update broadcast makes the provider set the cocktail panel. */
@RunWith(RobolectricTestRunner.class)
public class TMCocktailProviderTest {

    /**
     * Looks only at fields declared by the owner's own runtime class, so a field that a superclass
     * declares throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void updateBroadcastSetsThePanelOnEveryId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(new Intent("com.samsung.android.cocktail.v2.action.COCKTAIL_UPDATE")
                .setPackage(app.getPackageName()).putExtra("cocktailIds", new int[] {3, 7}));
        // Delivery and onReceive run on the main looper, so no panel is set before this idle.
        ShadowLooper.idleMainLooper();

        SparseArray<?> panels = (SparseArray<?>) field(SlookCocktailManager.getInstance(app), "mPanels");
        assertEquals(2, panels.size());
        for (int id : new int[] {3, 7}) {
            Object info = panels.get(id);
            assertEquals(R.layout.cocktail_panel, ((RemoteViews) field(info, "mContentView")).getLayoutId());
            assertEquals(1, field(info, "mCategory"));
            assertEquals(159, field(info, "mDisplayPolicy"));
        }
    }
}
