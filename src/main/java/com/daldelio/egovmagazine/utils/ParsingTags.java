/*
 * JSON key names shared by the post, top-story and birthday parsers. The fields are static but not
 * final, so any code can reassign them at run time.
 */
package com.daldelio.egovmagazine.utils;

/**
 * This class holds all the json keywords used for parsing json object.
 */

public class ParsingTags {

    public static String main = "main";
    public static String posts = "posts";
    public static String images = "images";
    public static String postId = "id";
    public static String title = "title";
    public static String content = "content";
    public static String imageUrl = "img_url";
    public static String postDate = "date";
    public static String postUrl = "post_url";
    public static String adImage = "ad_image";
    public static String adLink = "ad_link";
    public static String flag = "flag";
    public static String birthdays = "birthdays";
    /**
     * Some birthday keys repeat post keys: birthdayId, date and birthday_flag hold the same
     * strings as postId, postDate and flag.
     */
    public static String birthdayId = "id";
    public static String name = "name";
    public static String designation = "designation";
    public static String description = "description";
    public static String image = "image";
    public static String link = "link";
    public static String date = "date";
    public static String birthday_flag = "flag";


}
