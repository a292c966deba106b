package com.lorvivan.exportitcli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.lorvivan.exportitcli.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SplashClientTest {

    private AppHost host;

    @After
    public void closeApp() throws Exception {
        if (host != null) host.close();
    }

    private static void saveLanguage(AppHost host, String language) {
        host.app.getSharedPreferences("DDCSexportitPrefs", Context.MODE_PRIVATE)
                .edit().putString("LANGUAGE", language).commit();
    }

    @Test
    public void splashOpensTheClientAfterTheDelay() throws Exception {
        host = new AppHost();
        host.launch(SplashClient.class);
        assertTrue(host.current() instanceof SplashClient);
        // The handover must fall between 1.5 s and 2.5 s after launch.
        host.run(1500);
        assertTrue(host.current() instanceof SplashClient);
        host.run(1000);
        assertTrue(host.current() instanceof eXportitClient);
    }

    @Test
    public void savedLanguageIsApplied() throws Exception {
        host = new AppHost();
        saveLanguage(host, "ar");
        SplashClient splash = (SplashClient) host.launch(SplashClient.class);
        // Arabic is right-to-left, so a saved "ar" must switch the layout to RTL.
        assertEquals(View.LAYOUT_DIRECTION_RTL, splash.getResources().getConfiguration().getLayoutDirection());
    }

    @Test
    @Config(qualifiers = "de")
    public void systemLanguageIsUsedWhenListed() throws Exception {
        SplashClient splash = (SplashClient) (host = new AppHost()).launch(SplashClient.class);
        assertEquals("de", splash.language);
    }

    @Test
    @Config(qualifiers = "xx")
    public void unlistedSystemLanguageFallsBackToEnglish() throws Exception {
        SplashClient splash = (SplashClient) (host = new AppHost()).launch(SplashClient.class);
        assertEquals("en", splash.language);
        assertEquals(new Locale("en"), Locale.getDefault());
    }

    @Test
    public void permissionCheckOpensTheClientAtOnceOnSdk35() throws Exception {
        host = new AppHost();
        // There is no run between launch and check, so the client must open at once.
        host.launch(CheckForClientPermissions.class);
        assertTrue(host.current() instanceof eXportitClient);
    }
}
