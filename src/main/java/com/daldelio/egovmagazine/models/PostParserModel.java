/*
 * Holds one post's string fields and its list of images. The image list is handed out and taken in
 * by reference, so the caller and the post share one list. PostImageModel is Serializable too, so
 * a whole post, images included, can be serialized.
 */
package com.daldelio.egovmagazine.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One post as parsed by PostsParser. Serializable because whole post lists travel in intents.
 */
public class PostParserModel implements Serializable {

    /**
     * Has a setter but no getter, so nothing outside this class reads it.
     */
    private String postId;
    private String title;
    private String postContent;
    private String postDate;
    private String postUrl;
    private String flag;
    /**
     * Starts empty, so a post with no images gives an empty list rather than null, unless null is
     * passed to the setter.
     */
    private ArrayList<PostImageModel> imageModelArrayList = new ArrayList<PostImageModel>();

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public String getPostDate() {
        return postDate;
    }

    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    /**
     * Returns the live list, so adding to or removing from it changes this post.
     */
    public ArrayList<PostImageModel> getImageModelArrayList() {
        return imageModelArrayList;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setImageModelArrayList(ArrayList<PostImageModel> imageModelArrayList) {
        this.imageModelArrayList = imageModelArrayList;
    }
}
