package com.mh.kexiu.uilib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.valvito.canshowing.uilib.bean.MenuBean;
import com.valvito.canshowing.uilib.bean.TransferBean;

/**
 * Target of every click on the demo screen MainUIActivity: shows the name of the menu item it was
 * started with (the "effect" extra); header and "more" clicks send no item, which shows nothing.
 */
public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, which the line below shows as empty text.
        MenuBean item = (MenuBean) getIntent().getSerializableExtra(TransferBean.EFFECT_DATA);
        // A bare TextView is the whole content; no layout file is inflated.
        TextView textView = new TextView(this);
        textView.setText(item != null ? item.getEffectsName() : "");
        setContentView(textView);
    }
}
