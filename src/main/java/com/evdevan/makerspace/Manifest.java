/*
 * Declares the app's custom push message permission name as a string constant.
 */
package com.evdevan.makerspace;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class  Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.evdevan.makerspace.permission.JPUSH_MESSAGE";
  }
}
