package com.ralnevio.xinyijintian.activity.im;

import com.ralnevio.xinyijintian.base.BaseActivity;

/**
 * The list of chat conversations; a new message's notification opens it.
 */
public class ChatMsgMainActivity extends BaseActivity {
}
