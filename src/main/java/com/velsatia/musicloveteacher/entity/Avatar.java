package com.velsatia.musicloveteacher.entity;

/**
 * 上传头像的返回数据，界面只读取返回的提示信息
 */
public class Avatar {
}
