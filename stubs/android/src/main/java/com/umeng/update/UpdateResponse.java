package com.umeng.update;

/** Plain stand-in for umeng's update answer (see UmengUpdateAgent), which never has one. */
public class UpdateResponse {
}
