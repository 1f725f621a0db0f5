/*
 * Shows the app_help layout with the Up button enabled in the action bar.
 */
package com.solreza.gedstar.otd;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.solreza.gedstar.R;

public class OtdActivity extends AppCompatActivity
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // show the Up button in the action bar
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    View mainView = getLayoutInflater().inflate(R.layout.app_help, null);
    setContentView(mainView);
  }
}
