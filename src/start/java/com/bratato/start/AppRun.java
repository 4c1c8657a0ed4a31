package com.bratato.start;

import android.content.Intent;
import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the app under Robolectric as a phone, a person and the game would.
 * -Dscript=FILE (the game-script file), -Dlink=URI (an optional app link), -Dh264=FILE and
 * -Daac=FILE (what the live video stand-in streams).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Host host = new Host();
        host.startServers(System.getProperty("h264", "examples/live.h264"), System.getProperty("aac", "examples/live.aac"));
        Host.playMedia();
        try {
            String link = System.getProperty("link", "");
            Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            if (host.launch(intent) == null) {
                System.out.println("[start] the game did not open");
                return;
            }
            String script = System.getProperty("script", "");
            if (!script.isEmpty()) {
                for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
                    System.out.println("[line] " + line);
                    try {
                        host.line(line);
                    } catch (Exception e) {
                        System.out.println("[error] " + e);
                    }
                }
            }
        } finally {
            host.stopServers();
        }
    }
}
