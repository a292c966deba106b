package com.lorvivan.exportitcli.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lorvivan.exportitcli.R;

/**
 * The main client screen.
 */
public class eXportitClient extends Activity {

    public Context context = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.exportitclient);
    }
}
