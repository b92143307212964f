/*
 * Lists the varieties of one coin, read from a bundled XML resource, with their texts, price and
 * images. onCreate takes the coin id and title parts from the intent and starts get_xml. Its
 * background step scans razn_ru or razn_en and appends to my_list each catalog element whose
 * category equals the id. Only afterwards does onPostExecute attach the adapter, so the list is
 * complete before the adapter reads it. getView fills a cached row holder, hides empty fields and
 * loads thumbnails from assets through GetImageDrawable and Glide, and tapping a thumbnail opens
 * ImageActivity with a jpg path.
 */
package an.osintsev.usaeurocoins;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class RaznovidActivity extends AppCompatActivity {
    boolean mozg = false;

    /**
     * Filled on the background thread by get_xml and read only by the adapter, which is created
     * after the task finishes.
     */
    private ArrayList<RaznovidList> my_list;
    private myAdapter mAdapter;
    private ListView Myview;
    /**
     * Boxed, so the comparison with the parsed category uses intValue. == on two Integer objects
     * compares references, not values.
     */
    private Integer id_monet;
    private String info_year = "", info_name = "";
    /**
     * Keeps a row's views in the row tag, so a recycled row is bound without repeating the
     * findViewById lookups.
     */
    static class ViewHolderRaznovid {
        TextView nameavers;
        TextView namerevers;
        TextView price;
        TextView infoavers;
        TextView inforevers;
        ImageView iconrevers;
        ImageView iconavers;
    }

    public RaznovidActivity(){

    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Called before setContentView; the up arrow it enables is handled in
        // onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        id_monet = getIntent().getIntExtra("an.osintsev.usaeurocoins.id_monet", -1);

        setContentView(R.layout.raznovid_main);
        Window window = getWindow();
        // FLAG_SECURE keeps the window contents out of screenshots and non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        my_list = new ArrayList<RaznovidList>();

        info_year = getIntent().getStringExtra("an.osintsev.usaeurocoins.info_year");
        info_name = getIntent().getStringExtra("an.osintsev.usaeurocoins.info_name");

        // A missing extra makes that string null, which concatenation renders as "null" in the
        // title.
        setTitle(info_name+" "+ info_year);

        // xml-файл читается в фоновом потоке
        get_xml get_string=new get_xml();
        // Started once per creation, and this task is the only code that fills my_list.
        get_string.execute();

    }


    /**
     * Parses the varieties off the main thread while a progress dialog is shown. onPostExecute
     * ignores the Boolean result.
     */
    private class get_xml extends AsyncTask<Object, String, Boolean> {
        ProgressDialog WaitingDialog ;

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog titled with loadhead and an empty message, dismissed in
            // onPostExecute.
            WaitingDialog = ProgressDialog.show(RaznovidActivity.this,
                    getResources().getString(R.string.loadhead),"", true);
        };

        @Override
        protected void onPostExecute(Boolean result) {
            if (WaitingDialog != null && WaitingDialog.isShowing()) {
                WaitingDialog.dismiss();
            }
            // The ListView and adapter are set up here, not in onCreate, so getCount first sees
            // the fully parsed my_list.
            Myview = (ListView) findViewById(R.id.gvMonet);
            mAdapter = new myAdapter(RaznovidActivity.this);
            Myview.setAdapter(mAdapter);

        };

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                XmlPullParser parser;
                // razn_ru is chosen when the name resource equals "name_ru"; any other value uses
                // razn_en.
                if(getResources().getString(R.string.name).equals("name_ru"))
                    parser = getResources().getXml(R.xml.razn_ru);         //  открываем файл
                else
                    parser = getResources().getXml(R.xml.razn_en);         //  открываем файл
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        if(parser.getName().equals("catalog")) {
                            Integer id = 0;
                            // A category that is not an integer throws here and ends parsing
                            // through the catch block.
                            id =Integer.valueOf(parser.getAttributeValue(null, "category"));
                            // Keeps only elements of the requested coin. For example, with
                            // id_monet 12, category "12" is added and category "13" is skipped.
                            if(id.intValue()==id_monet.intValue()){
                                // Every field is copied from an attribute of the start tag; the
                                // element's nested content is not read.
                                RaznovidList list = new RaznovidList();

                                list.nameavers = parser.getAttributeValue(null, "nameavers");
                                list.namerevers = parser.getAttributeValue(null, "namerevers");
                                list.infoavers = parser.getAttributeValue(null, "infoavers");
                                list.inforevers = parser.getAttributeValue(null, "inforevers");
                                list.price = parser.getAttributeValue(null, "price");
                                list.revers = parser.getAttributeValue(null, "revers");
                                list.avers = parser.getAttributeValue(null, "avers");

                                my_list.add(list);
                            }
                        }
                    }
                    // Advances on every event, including other tags, text and end tags, so the
                    // loop always moves toward END_DOCUMENT.
                    parser.next();
                }
            }
            catch (Throwable t) {
                Log.e(getClass().toString(), "Error XML: " + t.toString());
            }
            return false;
        };

    }

    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;


        public myAdapter(Context context){
            mLayoutInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return my_list.size();
        }
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup p) {
            View view = v;
            ViewHolderRaznovid viewHolderRaznovid;

            // A row is inflated and its holder built only when no recycled view is passed in;
            // otherwise the holder comes from the tag.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.item_raznovid, null);

                viewHolderRaznovid = new ViewHolderRaznovid();
                viewHolderRaznovid.nameavers = (TextView) view.findViewById(R.id.nameavers);
                viewHolderRaznovid.namerevers = (TextView) view.findViewById(R.id.namerevers);
                viewHolderRaznovid.price = (TextView) view.findViewById(R.id.price);
                viewHolderRaznovid.infoavers = (TextView) view.findViewById(R.id.infoavers);
                viewHolderRaznovid.inforevers = (TextView) view.findViewById(R.id.inforevers);
                viewHolderRaznovid.iconrevers = (ImageView) view.findViewById(R.id.iconrevers);
                viewHolderRaznovid.iconavers = (ImageView) view.findViewById(R.id.iconavers);
                view.setTag(viewHolderRaznovid);
            } else {
                viewHolderRaznovid = (ViewHolderRaznovid) view.getTag();
            }


            viewHolderRaznovid.price.setText(my_list.get(position).price);
            // Each optional text is hidden when empty, and both visibility states are set
            // explicitly. A recycled row would otherwise keep the state of the entry it showed
            // before.
            if(my_list.get(position).nameavers.equals("")){
                viewHolderRaznovid.nameavers.setVisibility(View.GONE);
            }else{
                viewHolderRaznovid.nameavers.setVisibility(View.VISIBLE);
                viewHolderRaznovid.nameavers.setText(my_list.get(position).nameavers);
            }

            if(my_list.get(position).namerevers.equals("")){
                viewHolderRaznovid.namerevers.setVisibility(View.GONE);
            }else{
                viewHolderRaznovid.namerevers.setVisibility(View.VISIBLE);
                viewHolderRaznovid.namerevers.setText(my_list.get(position).namerevers);
            }

            if(my_list.get(position).infoavers.equals("")){
                viewHolderRaznovid.infoavers.setVisibility(View.GONE);
            }else{
                viewHolderRaznovid.infoavers.setVisibility(View.VISIBLE);
                viewHolderRaznovid.infoavers.setText(my_list.get(position).infoavers);
            }

            if(my_list.get(position).inforevers.equals("")){
                viewHolderRaznovid.inforevers.setVisibility(View.GONE);
            }else{
                viewHolderRaznovid.inforevers.setVisibility(View.VISIBLE);
                viewHolderRaznovid.inforevers.setText(my_list.get(position).inforevers);
            }

            // image1 is set as the background behind the thumbnail on every bind.
            viewHolderRaznovid.iconrevers.setBackgroundResource(R.drawable.image1);
            if(my_list.get(position).revers.equals("")){
                viewHolderRaznovid.iconrevers.setVisibility(View.GONE);
            }else{
                viewHolderRaznovid.iconrevers.setVisibility(View.VISIBLE);
                // The same drawable serves as image, placeholder and error, so GetImageDrawable
                // reads the asset three times per thumbnail. DiskCacheStrategy.RESOURCE stores the
                // decoded result on disk.
                Glide.with(RaznovidActivity.this).load(GetImageDrawable(my_list.get(position).revers))
                        .apply(new RequestOptions()
                                .placeholder(GetImageDrawable(my_list.get(position).revers))
                                .error(GetImageDrawable(my_list.get(position).revers))
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                        .into(viewHolderRaznovid.iconrevers);
            }

            // The listener is replaced on every bind, so a recycled row opens the image of its
            // current position. It is attached even when the thumbnail is hidden.
            viewHolderRaznovid.iconrevers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    intent = new Intent(RaznovidActivity.this, ImageActivity.class);
                    // The full image is the imagerazn prefix plus the same name with ".jpg", while
                    // the thumbnail comes from razn/ with ".gif". For example, name "a1" gives the
                    // prefix followed by "a1.jpg".
                    intent.putExtra("an.osintsev.usaeurocoins.img", getResources().getString(R.string.imagerazn)+my_list.get(position).revers +".jpg");
                    startActivity(intent);
                }});

            // Handled the same way as the revers side above, using the avers name.
            viewHolderRaznovid.iconavers.setBackgroundResource(R.drawable.image1);
            if(my_list.get(position).avers.equals("")){
                viewHolderRaznovid.iconavers.setVisibility(View.GONE);
            }else{
                viewHolderRaznovid.iconavers.setVisibility(View.VISIBLE);
                Glide.with(RaznovidActivity.this).load(GetImageDrawable(my_list.get(position).avers))
                        .apply(new RequestOptions()
                                .placeholder(GetImageDrawable(my_list.get(position).avers))
                                .error(GetImageDrawable(my_list.get(position).avers))
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                        .into(viewHolderRaznovid.iconavers);
            }

            viewHolderRaznovid.iconavers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    intent = new Intent(RaznovidActivity.this, ImageActivity.class);
                    intent.putExtra("an.osintsev.usaeurocoins.img", getResources().getString(R.string.imagerazn)+my_list.get(position).avers +".jpg");
                    startActivity(intent);
                }});
            return view;
        }
    }
    /**
     * Opens razn/ plus the name plus ".gif" from assets and decodes it. On any failure it shows an
     * errorany toast and returns null.
     */
    private Drawable GetImageDrawable(String name){     // загрузка картинки из assets по имени файла
        Drawable drw  = null;
        try
        {
            InputStream istr = getAssets().open("razn/"+name +".gif");
            drw = Drawable.createFromStream(istr, null);
            istr.close();
        }
        catch (Throwable t) {
            Toast.makeText(this,getResources().getString(R.string.errorany) + t.toString(), Toast.LENGTH_LONG).show();
        }

        return drw;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button in the action bar behaves like the back key.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
