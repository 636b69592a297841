/*
 * Stands in for HookDetect's natives (libnative_detect.so, the maker's, which we cannot have), reading
 * the same process state they are named for: a tracer in /proc/self/status, frida-server files in the
 * usual places, frida/gadget libraries in /proc/self/maps.
 */
package com.pelmezo.ktvplayer.security;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HookDetect.class)
public class ShadowHookDetect {

    private static final List<String> FRIDA_FILES = List.of("/data/local/tmp/frida-server",
            "/data/local/tmp/re.frida.server", "/system/bin/frida-server", "/system/xbin/frida-server");

    @Implementation
    protected boolean nativeIsPtraceTraced() {
        for (String line : lines("/proc/self/status")) {
            if (line.startsWith("TracerPid:")) return !line.substring("TracerPid:".length()).trim().equals("0");
        }
        return false;
    }

    @Implementation
    protected boolean nativeCheckFridaFiles() {
        return FRIDA_FILES.stream().anyMatch(path -> new File(path).exists());
    }

    @Implementation
    protected boolean nativeCheckMapsForSuspicious() {
        return lines("/proc/self/maps").stream().anyMatch(l -> l.contains("frida") || l.contains("gadget"));
    }

    private static List<String> lines(String path) {
        try {
            return Files.readAllLines(Path.of(path));
        } catch (IOException e) {
            return List.of();
        }
    }
}
