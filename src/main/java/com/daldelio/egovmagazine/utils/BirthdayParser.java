package com.daldelio.egovmagazine.utils;

import android.util.Log;

import com.daldelio.egovmagazine.models.BirthdayListModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayParser implements Serializable {

    ArrayList<BirthdayListModel> birthdayListModelArrayList = new ArrayList<BirthdayListModel>();

    /**
     * Parse the JSON String (birthdays) and creates objects according to the requirements.
     *
     * @param postsJSON String that hold the JSON String(birthdays)
     * @return {@code BirthdayListModel} objects.
     */
    public ArrayList<BirthdayListModel> birthdaysParse(String postsJSON) throws JSONException {

        // Create a JSON holding the JSON string.
        JSONObject jsonObject = new JSONObject(postsJSON);

        JSONArray jsonArray = jsonObject.getJSONArray(ParsingTags.birthdays);

        for (int i = 0; i < jsonArray.length(); i++) {

            BirthdayListModel postParserObj = new BirthdayListModel();

            JSONObject jsonArrayJSONObject = jsonArray.getJSONObject(i);

            postParserObj.setBirthdayId(jsonArrayJSONObject.getString(ParsingTags.birthdayId));
            postParserObj.setName(jsonArrayJSONObject.getString(ParsingTags.name));
            postParserObj.setDesignation(jsonArrayJSONObject.getString(ParsingTags.designation));
            postParserObj.setDescription(jsonArrayJSONObject.getString(ParsingTags.description));
            postParserObj.setImage(jsonArrayJSONObject.getString(ParsingTags.image));
            postParserObj.setLink(jsonArrayJSONObject.getString(ParsingTags.link));

            postParserObj.setDate(jsonArrayJSONObject.getString(ParsingTags.date));
            postParserObj.setFlag(jsonArrayJSONObject.getString(ParsingTags.birthday_flag));

            birthdayListModelArrayList.add(postParserObj);

            Log.e("postParserModel size", birthdayListModelArrayList.size()+"");
        }

        return birthdayListModelArrayList;
    }
}
