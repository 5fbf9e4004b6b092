// Stand-in for the live room's player: a plain page that shows the stream it was given (play_url).
package com.tencent.qcloud.xiaozhibo.audience;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class TCAudienceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getIntent().getStringExtra("play_url"));
        setContentView(view);
    }
}
