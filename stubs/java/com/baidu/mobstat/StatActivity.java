// Stand-in for Baidu Mobile Statistics' StatActivity (com.baidu.mobstat), which is not served: a
// plain Activity; page statistics are not collected.
package com.baidu.mobstat;

import android.app.Activity;

public class StatActivity extends Activity {
}
