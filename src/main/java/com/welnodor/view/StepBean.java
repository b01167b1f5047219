package com.welnodor.view;

/**
 * One step of a StepView (an express tracking entry): what happened and when.
 */
public class StepBean {
    private String name;
    private String date;

    public StepBean(String name, String date) {
        this.name = name;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }
}
