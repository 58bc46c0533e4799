package com.selredex.videodownloader.allvideo;

import android.net.Uri;

import com.selredex.videodownloader.allvideo.utils.MethodUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Blocks requests to known ad hosts. The host list ships with the app (adblock_hosts.txt) and is
 * copied into dir when dir holds none, so an edited copy there is what gets read.
 */
public class AdBlocker {
    static final String HOSTS_FILE = "adblock_hosts.txt";
    private final Set<String> hosts = new HashSet<>();

    public AdBlocker(File dir) {
        try {
            File file = new File(dir, HOSTS_FILE);
            if (!file.exists()) {
                dir.mkdirs();
                try (InputStream in = AdBlocker.class.getResourceAsStream(HOSTS_FILE);
                     OutputStream out = new FileOutputStream(file)) {
                    MethodUtils.copy(in, out);
                }
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    line = line.trim().toLowerCase(Locale.ROOT);
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        hosts.add(line);
                    }
                }
            }
        } catch (IOException | NullPointerException ignored) {
        }
    }

    /**
     * True when the request's host, or a parent domain of it, is a listed ad host.
     */
    public boolean shouldBlock(Uri url, String mainPage) {
        String host = url.getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        while (true) {
            if (hosts.contains(host)) {
                return true;
            }
            int dot = host.indexOf('.');
            if (dot < 0) {
                return false;
            }
            host = host.substring(dot + 1);
        }
    }
}
