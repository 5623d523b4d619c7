/*
 * Turns a birthdays JSON reply into BirthdayListModel objects. The root must hold a "birthdays"
 * array. Each element is read field by field with getString, so a bad root or any missing key
 * throws JSONException out of birthdaysParse. Values are copied as given, without decoding.
 */
package com.daldelio.egovmagazine.utils;

import android.util.Log;

import com.daldelio.egovmagazine.models.BirthdayListModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayParser implements Serializable {

    /**
     * The list lives on the instance, so a second call on the same parser appends to the entries
     * of the first and returns the same list.
     */
    ArrayList<BirthdayListModel> birthdayListModelArrayList = new ArrayList<BirthdayListModel>();

    /**
     * Parse the JSON String (birthdays) and creates objects according to the requirements.
     *
     * @param birthdaysJSON String that hold the JSON String(birthdays)
     * @return {@code BirthdayListModel} objects.
     */
    public ArrayList<BirthdayListModel> birthdaysParse(String birthdaysJSON) throws JSONException {

        // Create a JSON holding the JSON string.
        JSONObject jsonObject = new JSONObject(birthdaysJSON);

        JSONArray jsonArray = jsonObject.getJSONArray(ParsingTags.birthdays);

        for (int i = 0; i < jsonArray.length(); i++) {

            BirthdayListModel birthdayObj = new BirthdayListModel();

            JSONObject jsonArrayJSONObject = jsonArray.getJSONObject(i);

            birthdayObj.setBirthdayId(jsonArrayJSONObject.getString(ParsingTags.birthdayId));
            birthdayObj.setName(jsonArrayJSONObject.getString(ParsingTags.name));
            birthdayObj.setDesignation(jsonArrayJSONObject.getString(ParsingTags.designation));
            birthdayObj.setDescription(jsonArrayJSONObject.getString(ParsingTags.description));
            birthdayObj.setImage(jsonArrayJSONObject.getString(ParsingTags.image));
            birthdayObj.setLink(jsonArrayJSONObject.getString(ParsingTags.link));

            // Date and flag use the keys "date" and "flag", the same strings the post tags use.
            birthdayObj.setDate(jsonArrayJSONObject.getString(ParsingTags.date));
            birthdayObj.setFlag(jsonArrayJSONObject.getString(ParsingTags.birthday_flag));

            birthdayListModelArrayList.add(birthdayObj);

            // Logs the running count once per entry, e.g. 1, 2, 3 for a reply with three birthdays
            // on a fresh parser.
            Log.e("postParserModel size", birthdayListModelArrayList.size()+"");
        }

        return birthdayListModelArrayList;
    }
}
