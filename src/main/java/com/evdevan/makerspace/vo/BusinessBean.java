package com.evdevan.makerspace.vo;

/**
 * A demand (business) category as the server lists it: the same code-table row as BusinessVo
 * (id, dmnr, logo and the rest), under the name the demand screens use.
 */
public class BusinessBean extends BusinessVo {
}
