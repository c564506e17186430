/*
 * Shows the activity_pay layout and nothing more; no views, listeners or data are wired here.
 */
package com.garrovia.hanfangbio.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garrovia.hanfangbio.R;

public class PayActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
    }
}
