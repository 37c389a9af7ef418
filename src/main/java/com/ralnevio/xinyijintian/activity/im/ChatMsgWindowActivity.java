package com.ralnevio.xinyijintian.activity.im;

import com.ralnevio.xinyijintian.base.BaseActivity;

/**
 * One chat conversation.
 */
public class ChatMsgWindowActivity extends BaseActivity {
}
