/*
 * Launches the app under Robolectric and prints the last loaded page, the tv_test text and the
 * latest dialog; it asserts nothing.
 */
package com.quavera.wsp.shopsn;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import shopserver.ShopServer;

/** The app's start in its host, Robolectric (README). */
@RunWith(RobolectricTestRunner.class)
public class Start extends MainActivityHarness {
    @Test
    public void start() throws Exception {
        // ShopServer answers version checks from this field, so a shop.version JVM property, set
        // before launch(), changes that answer; without one the field keeps its value.
        ShopServer.version = System.getProperty("shop.version", ShopServer.version);
        launch();
        awaitUpdateChecks(1);
        System.out.println("page loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("tv_test: " + ((TextView) activity.findViewById(R.id.tv_test)).getText());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println(dialog == null ? "dialog: none"
                : "dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
    }
}
