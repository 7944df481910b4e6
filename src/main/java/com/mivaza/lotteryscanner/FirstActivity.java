package com.mivaza.lotteryscanner;

import android.support.v7.app.AppCompatActivity;

public class FirstActivity extends AppCompatActivity {
}
