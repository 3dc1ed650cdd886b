package com.alsania.h5notice;

/**
 * 展示下一个 H5 通知
 */
public class NewsHandleEvent {
}
