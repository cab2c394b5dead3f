package com.garrobex.xutils3lib.entitys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The pictures handed to BigPicActivity. Each map holds a remote "url" or a local "path".
 */
public class BigPictureData implements Serializable {

    private List<Map<String, String>> pictureUrls = new ArrayList<Map<String, String>>();

    public List<Map<String, String>> getPictureUrls() {
        return pictureUrls;
    }

    public void setPictureUrls(List<Map<String, String>> pictureUrls) {
        this.pictureUrls = pictureUrls;
    }
}
