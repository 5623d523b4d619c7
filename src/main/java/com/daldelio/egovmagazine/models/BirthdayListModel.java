/*
 * Holds one birthday's fields, all strings, written through setters and read through getters;
 * every field stays null until its setter runs, so a value the parser never sets reads back as
 * null. It implements Serializable, so instances can travel as Serializable extras.
 */
package com.daldelio.egovmagazine.models;

import java.io.Serializable;

/**
 * One birthday as parsed by BirthdayParser.
 */
public class BirthdayListModel implements Serializable {

    /**
     * Has a setter but no getter, so nothing outside this class reads it.
     */
    private String birthdayId;
    private String name;
    private String designation;
    private String description;
    private String image;
    private String link;
    private String date;
    /**
     * Kept as the raw string given to the setter, with no interpretation here.
     */
    private String flag;

    public void setBirthdayId(String birthdayId) {
        this.birthdayId = birthdayId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
