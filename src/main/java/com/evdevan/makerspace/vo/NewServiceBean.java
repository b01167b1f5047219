/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.evdevan.makerspace.vo;

public class NewServiceBean {

}
