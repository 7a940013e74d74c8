package com.lanrato.riversdk.core.webveiew.model;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link CacheEntryData}
 * The server's web cache entry: the html pages to preload (relative or absolute) and the preload
 * switch (1 = on).
 */
public class CacheEntryData {
    private List<String> htmls = new ArrayList<>();
    private int preload;

    public List<String> getHtmls() {
        return htmls;
    }

    public void setHtmls(List<String> htmls) {
        this.htmls = htmls;
    }

    public int getPreload() {
        return preload;
    }
}
