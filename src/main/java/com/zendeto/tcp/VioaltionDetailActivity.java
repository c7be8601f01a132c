/*
 * Shows the offences and fines of one violation category in a ListView. loadJSONFromAsset must run
 * first: it reads TCPViolationsData.json from the app assets, keeps only the TrafficSections
 * entries whose Category_Number equals the intent's category_number extra, and appends one row map
 * per entry to formList. onCreate then sets the title from the title extra and hands formList to
 * MyAdapter. MyAdapter renders each row's fine and offence text with the category image picked
 * from imgArr. The Up button returns to ViolationsActivity.
 */
package com.zendeto.tcp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VioaltionDetailActivity extends AppCompatActivity {

    /**
     * Rows shown in the list; each map holds the displayed text under Violation_fine and Offence.
     * MyAdapter reads this same list, so filling it before the adapter is set means the first
     * layout already sees every row.
     */
    ArrayList<HashMap<String, String>> formList = new ArrayList<HashMap<String, String>>();
    /**
     * Category image per category number. With seven entries, category_number must be 0 to 6, or
     * getView throws ArrayIndexOutOfBoundsException.
     */
    int[] imgArr = {R.drawable.offence_towing, R.drawable.offence_doc,R.drawable.offence_drive,
            R.drawable.offence_pollution,R.drawable.offence_mv,R.drawable.offence_cv,R.drawable.offence_parking};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vioaltion_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before the adapter is created, because nothing notifies the adapter if formList
        // changes later.
        loadJSONFromAsset();

        TextView title = (TextView)findViewById(R.id.title);
        ImageView img = (ImageView)findViewById(R.id.img);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        String titleText = b.getString("title");
        title.setText(titleText);
        // A missing extra defaults to 0, the same default loadJSONFromAsset uses, so the image
        // index and the filtered rows agree.
        int catIdx = b.getInt("category_number", 0);
        // The from and to arrays map Violation_fine to firstLine and Offence to secondLine,
        // matching what getView sets by hand.
        ListAdapter adapter = new MyAdapter(this, formList, R.layout.violation_detail_list_item,new String[]{"Violation_fine","Offence"},new int[]{R.id.firstLine,R.id.secondLine},catIdx);
        final ListView listView = (ListView) findViewById(R.id.list_item);
        // Assigning the adapter to ListView
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button goes back to the violations list.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, ViolationsActivity.class);
                // CLEAR_TOP brings back an existing ViolationsActivity by closing the activities
                // above it, this one included.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class MyAdapter extends SimpleAdapter {
        private LayoutInflater inflater = null;
        private List<? extends Map<String, ?>> data;
        private Context mContext;
        /**
         * Index into imgArr, fixed for the adapter's life, so every row shows the same image.
         */
        private int catIdx = 0;

        public MyAdapter(Context context,
                         List<? extends Map<String, ?>> data, int resource, String[] from,
                         int[] to,int catIdx) {
            super(context, data, resource, from, to);
            this.data = data;
            this.catIdx = catIdx;
            mContext = context;
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            System.out.println("inside getCount" + data.size());
            // The row count comes from the list passed to the constructor, which is formList
            // itself.
            return data.size();
        }

        @Override
        public Object getItem(int pos) {
            // Returns the position itself rather than the row map; row data is read from formList
            // inside getView.
            return pos;
        }

        // Class objects of custom view
        public class ViewHolder {
            public TextView text;
            public TextView textWide;
            public TextView text3;
            public ImageView image;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reads row text straight from formList by position; both keys are present in every
            // row loadJSONFromAsset builds.
            String text1 = formList.get(position).get("Violation_fine");
            String text2 = formList.get(position).get("Offence");
            System.out.println("inside if viewholder");
            // A new row view is inflated for every call.
            View vi = inflater.inflate(R.layout.violation_detail_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.text = (TextView) vi
                    .findViewById(R.id.firstLine);
            holder.text3 = (TextView) vi
                    .findViewById(R.id.secondLine);
            holder.image = (ImageView) vi
                    .findViewById(R.id.img);
            // The image depends only on catIdx, not on the row.
            holder.image.setImageResource(imgArr[catIdx]);

            vi.setTag(holder);

            holder.text.setText(text1);
            holder.text3.setText(text2);
            return vi;
        }

    }

    public void loadJSONFromAsset() {
        String json = null;

        Intent intent = getIntent();
        // Same extra and default as onCreate, so the filter and the image index use one category
        // number.
        int position = intent.getIntExtra("category_number", 0);
        System.out.println("position:" + position);
        try {
            System.out.println("inside loadjson");
            InputStream is = getAssets().open("TCPViolationsData.json");

            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8 into one string.
            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();

        }
        try {
            JSONObject obj = new JSONObject(json);
            System.out.println("retrieved loadjson");
            JSONArray sections = obj.getJSONArray("TrafficSections");
            System.out.println("sections.length()" + sections.length());
            // Each entry must carry all five keys read below. A missing key raises JSONException,
            // which ends the loop and leaves the rows added so far in formList.
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                Log.d("Details-->", section.getString("Offence"));
                String offence = section.getString("Offence");
                String violation_fine = section.getString("Violation_fine");
                int category_num = section.getInt("Category_Number");
                String specialCaseFlag = section.getString("Special_case_flag");
                String specialCaseMsg = section.getString("Special_case_message");

                // Only entries of the selected category are listed.
                if(position == category_num) {
                    // Flag "0": the regular fine text goes into the row.
                    if (specialCaseFlag.equalsIgnoreCase("0")) {
                        System.out.println("inside 0");
                        HashMap<String, String> row;
                        row = new HashMap<String, String>();
                        row.put("Offence", offence);
                        row.put("Violation_fine", violation_fine);

                        formList.add(row);
                    } else if (specialCaseFlag.equalsIgnoreCase("1")) {
                        System.out.println("inside 1");
                        HashMap<String, String> row;
                        row = new HashMap<String, String>();
                        row.put("Offence", offence);
                        row.put("Violation_fine", specialCaseMsg);

                        formList.add(row);
                    } else {
                        // Any other flag: the fine is stored as for "0", and the flag and message
                        // are added too, though getView reads only Violation_fine and Offence.
                        HashMap<String, String> row;
                        row = new HashMap<String, String>();
                        row.put("Offence", offence);
                        row.put("Violation_fine", violation_fine);
                        row.put("Special_case_flag", specialCaseFlag);
                        row.put("Special_case_message", specialCaseMsg);

                        formList.add(row);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the open and close animation pair each time this screen resumes.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

}
