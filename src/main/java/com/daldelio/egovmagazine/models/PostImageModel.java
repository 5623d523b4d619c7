package com.daldelio.egovmagazine.models;

import java.io.Serializable;

/**
 * One image of a post. Serializable because image lists travel in intents.
 */
public class PostImageModel implements Serializable {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
