package com.daldelio.egovmagazine.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Holds all static constants used by the whole project.
 */
public class Constants {

    // All static urls related to the application.
    public static final String base_url = "http://api.magazine.example/api/v1.1/";
    public static final String posts_url = "http://api.magazine.example/api/v1.1/postcat.php";
    public static final String top_stories_url = "http://api.magazine.example/api/v1.1/topstories.php";
    public static final String post_details_url = "http://api.magazine.example/api/v1.1/post_details.php";
    public static final String signup_url = "https://api.magazine.example/api/v1.1/signup.php";
    public static final String login_url = "https://api.magazine.example/api/v1.1/login.php";
    public static final String forgot_password_url = "http://api.magazine.example/api/v1.1/forgot.php";
    public static final String birthdays_url = "http://api.magazine.example/api/v1.1/list_details.php";
    public static final String birthday_description_url = "http://api.magazine.example/api/v1.1/birthday_user_description.php";

    public static final String ad_url = "<iframe src='http://api.magazine.example/api/andriod-ad.html' frameborder='0' scrolling='no' style='width:100%;height:50px;'></iframe>";


    // static string constants used by GCM notifications
    /**
     * Sender id generated from GCM
     *
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String SERVER_URL = "http://api.magazine.example/api/v1.1/register.php";
    /**
     * Intent used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION = "com.daldelio.egovmagazine.DISPLAY_MESSAGE";
    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Broadcasts a message to be displayed in the screen.
     *
     * @param context application's context.
     * @param message message to be displayed
     */
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    /**
     * Ad's image url.
     */
    public static String adImage = "";
    /**
     * Ad's link.
     */
    public static String adLink = "";

    public static final String MESSAGE_FILL_TEXT = "Fields are empty.";
    public static final String MESSAGE_NO_INTERNET_CONNECTION = "No Internet Connection.";

    public static String ACCOUNT_EMAIL = "";

    public static final String PREFS_LOGIN_DETAILS = "PREFS_LOGIN_DETAILS";
    public static final String PREFS_REGISTRATION_ID = "PREFS_REGISTRATION_ID";
    public static final String PREFS_ADS = "PREFS_ADS";
}
