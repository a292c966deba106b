package com.lorvivan.exportitcli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.RadioButton;

import app.audioplayer.AddLanguageDialog;
import app.testing.FakeSplitInstaller;

import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.lorvivan.exportitcli.AppHost;
import com.lorvivan.exportitcli.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LanguagesTest {

    private AppHost host;

    @After
    public void closeApp() throws Exception {
        if (host != null) host.close();
    }

    /**
     * Waits up to 3 s for the splash to hand over to the client.
     */
    private static eXportitClient openClient(AppHost host) throws Exception {
        host.launch(SplashClient.class);
        assertTrue(host.runUntil(3000, () -> host.current() instanceof eXportitClient));
        return (eXportitClient) host.current();
    }

    private static AddLanguageDialog openDialog(AppHost host) throws Exception {
        openClient(host).findViewById(R.id.addLanguage).performClick();
        host.run(100);
        return (AddLanguageDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks every radio button whose text matches, skipping null slots; if none matches, Add is
     * still pressed.
     */
    private static void add(AppHost host, AddLanguageDialog dialog, String label) throws Exception {
        for (RadioButton button : dialog.fullListButtons) {
            if (button != null && button.getText().toString().equals(label)) button.performClick();
        }
        dialog.addButton.performClick();
        host.run(500);
    }

    @Test
    public void choosingFrenchSavesItAndTheSplashAppliesIt() throws Exception {
        host = new AppHost();
        openClient(host).findViewById(R.id.chooseLanguage).performClick();
        // Item 18 must be French in the chooser's order; reordering that list moves this index.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(18);
        assertEquals("fr", host.app.getSharedPreferences("DDCSexportitPrefs", Context.MODE_PRIVATE).getString("LANGUAGE", ""));
        // The saved code takes effect in the splash that comes up next, not in the open client.
        host.follow();
        SplashClient splash = (SplashClient) host.current();
        assertEquals("fr", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void addedLanguageIsLoggedAndListedAsInstalled() throws Exception {
        host = new AppHost();
        AddLanguageDialog dialog = openDialog(host);
        assertTrue(dialog.currentNames.contains("en - English "));
        assertFalse(dialog.currentNames.contains("fr - French"));
        add(host, dialog, "fr - French");
        assertTrue(dialog.progressDialog.messageView.getText().toString().contains("fr added"));
        assertTrue(dialog.currentNames.contains("fr - French"));
        assertFalse(dialog.availableNames.contains("fr - French"));
    }

    @Test
    public void refusedInstallIsLoggedAndNotListed() throws Exception {
        host = new AppHost();
        AddLanguageDialog dialog = openDialog(host);
        ((FakeSplitInstaller) SplitInstallManagerFactory.create(host.app)).refuse("de", -2);
        add(host, dialog, "de - German");
        assertTrue(dialog.progressDialog.messageView.getText().toString().contains("de error -2 MODULE_UNAVAILABLE"));
        assertFalse(dialog.currentNames.contains("de - German"));
    }
}
