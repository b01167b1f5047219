/*
 * Stand-in for the Baidu face SDK's capture status (not served by any registry).
 */
package com.baidu.idl.face.platform;

public enum FaceStatusEnum {
    OK,
    Error_DetectTimeout,
    Error_LivenessTimeout,
    Error_Timeout
}
