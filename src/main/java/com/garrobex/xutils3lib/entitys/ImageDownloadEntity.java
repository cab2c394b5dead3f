package com.garrobex.xutils3lib.entitys;

/**
 * An image being downloaded; two entities are the same download when their urls are equal.
 */
public class ImageDownloadEntity {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageDownloadEntity)) return false;
        ImageDownloadEntity that = (ImageDownloadEntity) o;
        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }
}
