package com.velrator.tools.pinconfigurator.ui.common;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.image.Image;

public class JFXImagePool {

    private static Map<String, Image> pool = new HashMap<>();

    private JFXImagePool() {}

    public static Image getImage(String url) {
        return getImage(url, true);
    }

    public static Image getImage(String url, boolean bgLoad) {
        // Images are cached per URL. The bgLoad flag of the first request decides how that image
        // loads, unless a synchronous request finds it still loading in the background, in which
        // case it is loaded again synchronously and cached.
        Image img = pool.computeIfAbsent(url, key -> new Image(key, bgLoad));
        if (!bgLoad) {
            if (img.isBackgroundLoading() && img.getProgress() < 1 && !img.isError()) {
                img = new Image(url, false);
                pool.put(url, img);
            }
            // The int cast truncates progress, so this loop spins until loading reports exactly
            // 1.0 or fails.
            while (!img.isError() && (int) img.getProgress() != 1) {}
        }
        return img;
    }

    public static void remove(String url) {
        pool.remove(url);
    }

    public static void removeAll() {
        pool.clear();
    }
}
