/*
 * Converts a posts JSON reply into PostParserModel objects with their images. postsParse reads the
 * "main" object and first stores its ad link and ad image into the static Constants.adLink and
 * Constants.adImage. It then walks the "posts" array, building each post along with an image list
 * from that post's "images" array. Title, content, post url, image urls and both ad values go
 * through Utilities.decodeBase64, while id, date and flag are kept as given. Any missing key
 * throws JSONException.
 */
package com.daldelio.egovmagazine.utils;

import android.util.Log;

import com.daldelio.egovmagazine.models.PostImageModel;
import com.daldelio.egovmagazine.models.PostParserModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsParser implements Serializable {

    /**
     * Results accumulate on the instance: calling postsParse twice on one parser returns a single
     * list holding the posts of both replies.
     */
    ArrayList<PostParserModel> postParserModelArrayList = new ArrayList<PostParserModel>();

    /**
     * Parse the JSON String (posts) and creates objects according to the requirements.
     *
     * @param postsJSON String that hold the JSON String(posts)
     * @return {@code PostParserModel} objects.
     */
    public ArrayList<PostParserModel> postsParse(String postsJSON) throws JSONException {

        // Create a JSON holding the JSON string.
        JSONObject jsonObject = new JSONObject(postsJSON);

        // The ad values are written before any post is read, so they stay changed even if a later
        // post fails to parse.
        JSONObject jsonObjectMain = jsonObject.getJSONObject(ParsingTags.main);

        // Parse ad_link url
            Constants.adLink = Utilities.decodeBase64(jsonObjectMain.getString(ParsingTags.adLink));

        // Parse ad_image url
            Constants.adImage = Utilities.decodeBase64(jsonObjectMain.getString(ParsingTags.adImage));

        // Get array from the {@code jsonObjectMain} object
        JSONArray jsonArray = jsonObjectMain.getJSONArray(ParsingTags.posts);

        // Parsing. Creates objects according to the number of objects in Json String.
        for (int i = 0; i < jsonArray.length(); i++) {

            PostParserModel postParserObj = new PostParserModel();

            JSONObject jsonArrayJSONObject = jsonArray.getJSONObject(i);

            postParserObj.setPostId(jsonArrayJSONObject.getString(ParsingTags.postId));

            postParserObj.setTitle(Utilities.decodeBase64(jsonArrayJSONObject.getString(ParsingTags.title)));

            postParserObj.setPostContent(Utilities.decodeBase64(jsonArrayJSONObject.getString(ParsingTags.content)));

            postParserObj.setPostDate(jsonArrayJSONObject.getString(ParsingTags.postDate));

            postParserObj.setPostUrl(Utilities.decodeBase64(jsonArrayJSONObject.getString(ParsingTags.postUrl)));

            postParserObj.setFlag(jsonArrayJSONObject.getString(ParsingTags.flag));

            JSONArray jsonArrayImages = jsonArrayJSONObject.getJSONArray(ParsingTags.images);

            // A fresh list is made for each post; an empty "images" array gives the post an empty
            // list, not null.
            ArrayList<PostImageModel> imageModelArrayList = new ArrayList<PostImageModel>();

            for (int j = 0; j < jsonArrayImages.length(); j++) {

                PostImageModel postImageObj = new PostImageModel();

                JSONObject imageJSONObject = jsonArrayImages.getJSONObject(j);

                postImageObj.setImageUrl(Utilities.decodeBase64(imageJSONObject.getString(ParsingTags.imageUrl)));

                imageModelArrayList.add(postImageObj);

            }

            postParserObj.setImageModelArrayList(imageModelArrayList);

            postParserModelArrayList.add(postParserObj);

            // Logs the running total, which ends at the number of posts in this reply plus any
            // left from earlier calls.
            Log.e("postParserModel size", postParserModelArrayList.size()+"");
        }

        return postParserModelArrayList;
    }
}
