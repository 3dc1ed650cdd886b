package com.alsania.ui;

/**
 * The web page screen that the terms and policy links open: HtmlDisplayActivity, with the same
 * extras (title, url, currentType).
 */
public class HtmlOriginWebviewDisplayActivity extends HtmlDisplayActivity {
}
