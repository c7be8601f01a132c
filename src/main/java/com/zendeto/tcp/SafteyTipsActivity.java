/*
 * Lists three online services, each with an open control and a share control. Open shows a fixed
 * page in a Chrome Custom Tab with the app's primary colour as the toolbar and a back arrow as the
 * close icon. Share sends the same address as plain text through the system chooser. Each of the
 * six listeners builds its intent fresh on every tap, so nothing is kept between taps. The up
 * button returns to MoreInformationActivity.
 */
package com.zendeto.tcp;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class SafteyTipsActivity extends AppCompatActivity{

    /**
     * The open and share controls are plain TextViews acting as buttons, one pair per service.
     * Each pair uses the same address for both actions.
     */
    TextView efir_open, efir_share, camerafine_open, camerafine_share,iaps_open,iaps_share;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saftey_tips);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        efir_open = (TextView) findViewById(R.id.efir_open_btn);
        efir_share = (TextView) findViewById(R.id.efir_share_btn);

        iaps_open = (TextView) findViewById(R.id.iaps_open_btn);
        iaps_share = (TextView) findViewById(R.id.iaps_share_btn);

        camerafine_open = (TextView) findViewById(R.id.camerafine_open_btn);
        camerafine_share = (TextView) findViewById(R.id.camerafine_share_btn);

        efir_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://portal.example/public-information/e-services/search-fir";
                // A new builder is made on each tap, and the toolbar colour and close icon are the
                // only styling applied.
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(getResources().getColor(R.color.ColorPrimary));
                // The close button takes a Bitmap, so the back-arrow drawable resource is decoded
                // here on every tap.
                builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_arrow_back));

                CustomTabsIntent customTabsIntent = builder.build();
                // launchUrl opens the page in a Custom Tab when a browser that supports them is
                // installed; otherwise the browser opens it as an ordinary page.
                customTabsIntent.launchUrl(SafteyTipsActivity.this, Uri.parse(url));
            }
        });

        iaps_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://petitions.example/iaps/touchScreen/petition.jsp";
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(getResources().getColor(R.color.ColorPrimary));
                builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_arrow_back));

                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(SafteyTipsActivity.this, Uri.parse(url));
            }
        });


        camerafine_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://payment.example/";
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(getResources().getColor(R.color.ColorPrimary));
                builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_arrow_back));

                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(SafteyTipsActivity.this, Uri.parse(url));
            }
        });

        efir_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with text/plain lets any app that accepts text receive the link.
                // createChooser shows the app picker every time, even if the user has set a
                // default.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "http://portal.example/public-information/e-services/search-fir";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Download FIR link here:");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });

        iaps_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://petitions.example/iaps/touchScreen/petition.jsp";
                // All three share actions use the same subject line, whatever the service.
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Download FIR link here:");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });

        camerafine_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "http://payment.example/";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Download FIR link here:");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // Up goes to MoreInformationActivity rather than the main screen. CLEAR_TOP
                // finishes the activities above it if it is already on the stack.
                Intent intent = new Intent(SafteyTipsActivity.this, MoreInformationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
