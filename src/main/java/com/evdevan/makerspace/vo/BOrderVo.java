package com.evdevan.makerspace.vo;

import java.io.Serializable;

/**
 * One order of the B-side order list, parsed item by item in AnalysisOrderListVo. No screen reads
 * a field of it, so it declares none. Serializable because BOrderListVo, which holds it, is.
 */
public class BOrderVo implements Serializable {
}
