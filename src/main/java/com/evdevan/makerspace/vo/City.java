package com.evdevan.makerspace.vo;

/**
 * A city of the city picker: its name and the pinyin that sorts it under a letter.
 */
public class City {

    private String name;
    private String pinyin;

    public City(String name, String pinyin) {
        this.name = name;
        this.pinyin = pinyin;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }
}
