package com.samsung.android.drabefen.util;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;

/**
 * A black presentation that covers the head unit's display while the first app is launched on it.
 */
public class DemoPresentation extends Presentation {

    public DemoPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View cover = new View(getContext());
        cover.setBackgroundColor(Color.BLACK);
        setContentView(cover);
    }
}
