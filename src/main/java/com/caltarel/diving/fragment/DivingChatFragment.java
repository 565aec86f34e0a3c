package com.caltarel.diving.fragment;

import android.app.Activity;

/**
 * 潜聊页签；页签内容实际由 ImMainActivity（第三方登录时为 Blackactivity）提供
 */
public class DivingChatFragment extends Activity {
}
