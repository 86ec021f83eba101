package com.zalverel.listener;

/**
 * What a web page screen hands its UrlWebViewClient for the links the app handles natively.
 */
public interface NativeFunctionsListener extends HandleLoadUrlListener {
}
