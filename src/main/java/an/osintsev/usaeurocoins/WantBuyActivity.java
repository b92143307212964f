/*
 * Shows one coin (name, year, section, grade badge and obverse and reverse images) and the buy
 * requests other users have posted for it, and lets the signed-in user add or withdraw a request
 * of their own. onCreate reads the coin's data from intent extras, then GiveSubscription asks a
 * Parse Cloud function whether the user may post; its success stores the answer in podpiska and
 * calls displayMonets. displayMonets rebuilds DisplayMonet_list from another cloud function, sets
 * status when one of the entries belongs to the current user, and calls ShowUI, which switches the
 * floating button between add mode and remove mode. A button click sends the add or delete cloud
 * function, and on success the list is reloaded through the same path. The adapter renders
 * DisplayMonet_list in reverse order.
 */
package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WantBuyActivity extends Activity {
    /**
     * Defaults to -1 when the extra is absent, and is sent as "idMonet" in the load, add and
     * delete requests.
     */
    private int id_monet;
    private String id_general;
    /**
     * Grade code: 1 to 8 each map to a badge image, and any other value, including the default 0,
     * shows q_zero in the header. It is sent with an add request and replaced when
     * AddQualityActivity returns a grade.
     */
    private int qulity = 0;

    /**
     * Read from the intent as a float and truncated only to prefill the price field, so 12.9 shows
     * as "12".
     */
    private float price = 0;
    TextView t_year;
    TextView t_name;
    TextView t_price;
    TextView t_razdel;

    EditText input;
    EditText inputcomment;
    ImageView imagerevers;
    ImageView imageavers;
    ImageView imagequlity;

    ImageView fab;

    private String info_year = "";
    private String info_name = "";
    private String str_revers = "";
    private String str_avers = "";
    /**
     * True when the last successful load held an entry whose UID matches the current user. The
     * button then deletes instead of adding.
     */
    private boolean status = false;
    /**
     * Result of the subscription check. It stays false until that callback succeeds, and the add
     * path proceeds only when it is true.
     */
    private boolean podpiska = false;
    private ListView Myview;
    private myAdapter mAdapter;
    private FirebaseAuth mAuth;
    /**
     * Backing list for myAdapter, kept in the order the cloud function returns it; displayMonets
     * clears and refills it on each successful load.
     */
    private ArrayList<DisplayMonet> DisplayMonet_list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wantbuy_main);

        // Keeps the soft keyboard closed on entry even though the screen has edit fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        id_monet = getIntent().getIntExtra("an.osintsev.usaeurocoins.id_monet", -1);
        id_general = getIntent().getStringExtra("an.osintsev.usaeurocoins.id_general");
        qulity = getIntent().getIntExtra("an.osintsev.usaeurocoins.qulity", 0);

        imagerevers = (ImageView) findViewById(R.id.iconrevers);
        imageavers = (ImageView) findViewById(R.id.iconavers);
        imagequlity = (ImageView) findViewById(R.id.iconQuality);
        // The badge stays hidden until ShowUI reveals it in add mode.
        imagequlity.setVisibility(View.INVISIBLE);
        switch (qulity) {
            case 1:
                imagequlity.setImageResource(R.drawable.q_g);
                break;
            case 2:
                imagequlity.setImageResource(R.drawable.q_vg);
                break;
            case 3:
                imagequlity.setImageResource(R.drawable.q_f);
                break;
            case 4:
                imagequlity.setImageResource(R.drawable.q_vf);
                break;
            case 5:
                imagequlity.setImageResource(R.drawable.q_xf);
                break;
            case 6:
                imagequlity.setImageResource(R.drawable.q_unc);
                break;
            case 7:
                imagequlity.setImageResource(R.drawable.q_bu);
                break;
            case 8:
                imagequlity.setImageResource(R.drawable.q_proof);
                break;
            default:
                imagequlity.setImageResource(R.drawable.q_zero);
                break;
        }


        str_revers = getIntent().getStringExtra("an.osintsev.usaeurocoins.strrevers");
        str_avers = getIntent().getStringExtra("an.osintsev.usaeurocoins.stravers");
        info_year = getIntent().getStringExtra("an.osintsev.usaeurocoins.info_year");
        t_year = (TextView) findViewById(R.id.info_year);
        t_year.setText(info_year);

        info_name = getIntent().getStringExtra("an.osintsev.usaeurocoins.info_name");
        price = getIntent().getFloatExtra("an.osintsev.usaeurocoins.price", 0);
        t_name = (TextView) findViewById(R.id.info_name);
        t_name.setText(info_name);

        t_price = (TextView) findViewById(R.id.text_price);
        // The price label and both input fields start hidden, because the mode is unknown until
        // the first list load finishes.
        t_price.setVisibility(View.INVISIBLE);

        input = (EditText) findViewById(R.id.input);
        inputcomment = (EditText) findViewById(R.id.inputcomment);

        input.setVisibility(View.INVISIBLE);
        inputcomment.setVisibility(View.GONE);

        t_razdel = (TextView) findViewById(R.id.info_razdel);
        t_razdel.setText(id_general);

        // Each image is loaded from the assets folder under the extra's name plus ".gif", and a
        // null name hides that view. Any failure jumps to the catch and shows a toast with the
        // error text; if the reverse image fails, the obverse is never tried.
        try {

            if (str_revers != null) {
                InputStream ims = getAssets().open(str_revers + ".gif");
                Drawable d = Drawable.createFromStream(ims, null);
                ims.close();
                imagerevers.setVisibility(View.VISIBLE);
                imagerevers.setImageDrawable(d);
            } else imagerevers.setVisibility(View.GONE);

            if (str_avers != null) {
                InputStream ims = getAssets().open(str_avers + ".gif");
                Drawable d = Drawable.createFromStream(ims, null);
                ims.close();
                imageavers.setVisibility(View.VISIBLE);
                imageavers.setImageDrawable(d);
            } else imageavers.setVisibility(View.GONE);

        } catch (final Throwable e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WantBuyActivity.this, getResources().getString(R.string.errorany) + e.toString(), Toast.LENGTH_LONG)
                            .show();
                }
            });
        }
        setTitle(getResources()
                .getString((R.string.bBuyMonet)));

        mAuth = FirebaseAuth.getInstance();
        // finish() does not stop this method, so without a signed-in user the remaining lines of
        // onCreate still run; only the list, adapter and subscription check are skipped.
        if (mAuth.getCurrentUser() == null) finish();
        else {
            try {
                MyCode.UpdateOnline(mAuth.getCurrentUser()
                        .getUid(), WantBuyActivity.this);
            } catch (ParseException e) {
            }

            Myview = (ListView) findViewById(R.id.list_of_buy);
            // The adapter is attached before the first load starts, so the load callback's
            // notifyDataSetChanged has a list to refresh.
            mAdapter = new myAdapter(WantBuyActivity.this);
            Myview.setAdapter(mAdapter);
            // Starts the chain subscription check, then list load, then ShowUI. That chain is the
            // only thing that makes the button visible.
            GiveSubscription();


        }

        // Prefills the price field with the truncated price from the intent.
        input.setText(Integer.toString((int) price));

        //******************** Floating button
        fab = (ImageView) findViewById(R.id.fab);
        fab.setImageResource(R.drawable.bfloat);
        // Hidden until a successful list load calls ShowUI.
        fab.setVisibility(View.INVISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores presses within 1000 ms of the last one recorded in
                // MyCode.button_pressed. For example, after a press at t=5000 the next one counts
                // only after t=6000.
                if ((MyCode.button_pressed + 1000) < System.currentTimeMillis()) {
                    MyCode.button_pressed = System.currentTimeMillis();
                    // Hiding the button blocks a second submission while a request is in flight.
                    // Every failure branch shows it again, and on success ShowUI shows it after
                    // the reload.
                    fab.setVisibility(View.INVISIBLE);
                    if (!status) {
                        // Запись
                        if (!input.getText().toString()
                                .equals("")) {


                            if (podpiska) {
                                try {

                                    // parseInt throws for text such as "12.5" or a number outside
                                    // the int range. The catch then shows msg_moneta and restores
                                    // the button.
                                    Integer param = Integer.parseInt(input.getText()
                                            .toString());

                                    // The add request carries the coin's fields, the user's UID,
                                    // the trimmed comment, the integer price, the grade and the
                                    // extra parameter named by the MyKey resource.
                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put("idMonet", id_monet);
                                    params.put("NameMonet", info_name);
                                    params.put("Pic", str_revers);
                                    params.put("Razdel", t_razdel.getText()
                                            .toString());
                                    params.put("YearMint", info_year);
                                    params.put("UID", mAuth.getCurrentUser()
                                            .getUid());
                                    params.put("Comment", inputcomment.getText()
                                            .toString()
                                            .trim());
                                    params.put("Price", param);
                                    params.put("Qulity", qulity);
                                    // The parameter's name and value both come from app string
                                    // resources. The same expression is built for every cloud call
                                    // in this class.
                                    params.put(getResources().getString(R.string.MyKey),
                                            DeCode.decode(getString(R.string.GarryKey),
                                                    DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id)
                                                            .substring(4, 14))));

                                    // The callback runs later. On success the reload finds the new
                                    // entry, sets status to true and switches the button to remove
                                    // mode.
                                    ParseCloud.callFunctionInBackground(getResources().getString(R.string.AddBuy), params, new FunctionCallback<List<ParseObject>>() {
                                        public void done(List<ParseObject> listObjects, ParseException e) {
                                            if (e != null) {
                                                // handle Parse Cloud function error
                                                MyCode.alert(e.getMessage(), WantBuyActivity.this);
                                                fab.setVisibility(View.VISIBLE);
                                            } else {
                                                displayMonets();
                                                setResult(RESULT_OK);
                                            }
                                        }
                                    });

                                    setResult(RESULT_OK);

                                } catch (Throwable e) {
                                    Toast.makeText(WantBuyActivity.this, getResources().getString(R.string.msg_moneta), Toast.LENGTH_LONG)
                                            .show();
                                    fab.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Without a subscription the user gets an alert and the button
                                // comes back.
                                MyCode.alert(getResources()
                                        .getString(R.string.msgpodpiska), WantBuyActivity.this);
                                fab.setVisibility(View.VISIBLE);
                            }

                        } else fab.setVisibility(View.VISIBLE);

                    } else {
                        // Удаление

                        HashMap<String, Object> params = new HashMap<>();
                        // The delete request sends only the coin id, the UID and the MyKey
                        // parameter.
                        params.put("idMonet", id_monet);
                        params.put("UID", mAuth.getCurrentUser()
                                .getUid());
                        params.put(getResources().getString(R.string.MyKey),
                                DeCode.decode(getString(R.string.GarryKey),
                                        DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id)
                                                .substring(4, 14))));

                        // Same outcome handling as the add call: an alert and the button restored
                        // on error, a reload on success.
                        ParseCloud.callFunctionInBackground(getResources().getString(R.string.DelBuy), params, new FunctionCallback<List<ParseObject>>() {
                            public void done(List<ParseObject> listObjects, ParseException e) {
                                if (e != null) {
                                    // handle Parse Cloud function error
                                    MyCode.alert(e.getMessage(), WantBuyActivity.this);
                                    fab.setVisibility(View.VISIBLE);
                                } else {
                                    displayMonets();
                                    setResult(RESULT_OK);
                                }
                            }
                        });


                    }
                }

            }
        });
    }

    /**
     * Shows the button and sets up the controls for the current status. In remove mode it shows
     * the minus icon and hides the price field, comment, price label and badge; in add mode it
     * shows them with the plus icon.
     */
    private void ShowUI() {
        fab.setVisibility(View.VISIBLE);
        if (status) {
            fab.setImageResource(R.drawable.bminus);
            input.setVisibility(View.INVISIBLE);
            inputcomment.setVisibility(View.GONE);
            t_price.setVisibility(View.INVISIBLE);
            imagequlity.setVisibility(View.INVISIBLE);
            status = true;
        } else {

            fab.setImageResource(R.drawable.bfloat);
            input.setVisibility(View.VISIBLE);
            inputcomment.setVisibility(View.VISIBLE);
            t_price.setVisibility(View.VISIBLE);
            imagequlity.setVisibility(View.VISIBLE);
            status = false;

        }

    }

    /**
     * Asks the cloud function named by CheckSubscriptionsSeller about the current user. Only on
     * success does it store the answer and load the list; on error the user just gets an alert and
     * the button stays hidden.
     */
    private void GiveSubscription() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("UID", mAuth.getCurrentUser()
                .getUid());
        params.put(getResources().getString(R.string.MyKey),
                DeCode.decode(getString(R.string.GarryKey),
                        DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id)
                                .substring(4, 14))));

        ParseCloud.callFunctionInBackground(getResources().getString(R.string.CheckSubscriptionsSeller), params, new FunctionCallback<Boolean>() {
            public void done(Boolean balls, ParseException e) {
                if (e != null) {
                    // handle Parse Cloud function error
                    MyCode.alert(e.getMessage(), WantBuyActivity.this);
                } else {
                    podpiska = balls;

                    displayMonets();
                }
            }
        });

    }

    /**
     * Reloads the buy requests for this coin while a spinner is shown. Only a signed-in user
     * triggers a request.
     */
    private void displayMonets() {
        //*********** Выносим на экран
        if (mAuth.getCurrentUser() != null) {

            final ProgressDialog WaitingDialog = new ProgressDialog(WantBuyActivity.this, R.style.MyAlertDialog);
            WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            WaitingDialog.setMessage(getResources().getString(R.string.waitbody));
            // The spinner cannot be cancelled by the user. It closes only in the callback.
            WaitingDialog.setCancelable(false);
            WaitingDialog.show();
            HashMap<String, Object> params = new HashMap<>();
            params.put("idMonet", id_monet);
            params.put(getResources().getString(R.string.MyKey),
                    DeCode.decode(getString(R.string.GarryKey),
                            DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id)
                                    .substring(4, 14))));

            ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetBuyMonet), params, new FunctionCallback<List<ParseObject>>() {
                public void done(List<ParseObject> listObjects, ParseException e) {
                    // The dialog is dismissed before the result is checked, so it closes on both
                    // the error path and the success path.
                    if (WaitingDialog != null && WaitingDialog.isShowing()) {
                        WaitingDialog.dismiss();
                    }
                    if (e != null) {
                        // handle Parse Cloud function error
                        MyCode.alert(e.getMessage(), WantBuyActivity.this);
                        // After a failed load the button stays hidden, so no add or delete runs on
                        // an unknown status.
                        fab.setVisibility(View.INVISIBLE);

                    } else if (listObjects != null) {

                        DisplayMonet_list.clear();
                        // The list is cleared and status reset before rebuilding, so both reflect
                        // only this response.
                        status = false;

                        for (ParseObject myObject : listObjects) {


                            // Entries without a Certified_TO object are skipped; they are not
                            // shown and do not affect status.
                            if (myObject.getParseObject("Certified_TO") != null) {

                                final DisplayMonet d = new DisplayMonet();

                                // Missing profile strings become "", which the adapter's
                                // equals("") checks depend on.
                                d.messageUser = myObject.getParseObject("Certified_TO")
                                        .getString("displayname");
                                if (d.messageUser == null) {
                                    d.messageUser = "";
                                }

                                d.messageCountry = myObject.getParseObject("Certified_TO")
                                        .getString("city");
                                if (d.messageCountry == null) {
                                    d.messageCountry = "";
                                }

                                d.messageFoto = myObject.getParseObject("Certified_TO")
                                        .getString("img");
                                if (d.messageFoto == null) {
                                    d.messageFoto = "";
                                }

                                d.messageUid = myObject.getString(getResources().getString(R.string.UID));
                                if (d.messageUid.equals(mAuth.getCurrentUser()
                                        .getUid())) {
                                    // A match puts the screen in remove mode for this user.
                                    status = true;
                                }

                                Date date = myObject.getDate(getResources().getString(R.string.Time));
                                if (date == null) {
                                    // A missing date becomes 0, which the row shows as the start
                                    // of the epoch in local time.
                                    d.messageTime = 0;
                                } else {
                                    d.messageTime = date.getTime();
                                }

                                Integer Qulity = myObject.getInt("Qulity");
                                if (Qulity == null) {
                                    d.Qulity = 0;
                                } else {
                                    d.Qulity = Qulity;
                                }

                                d.messageComment = myObject.getString("Comment");
                                if (d.messageComment == null) {
                                    d.messageComment = "";
                                }

                                Integer lastprice = myObject.getInt("Price");
                                if (lastprice == null) {
                                    d.messagePrice = 0;
                                } else {
                                    d.messagePrice = lastprice;
                                }

                                DisplayMonet_list.add(d);

                            }
                        }

                        // Runs after the loop so the mode follows the freshly computed status.
                        ShowUI();

                        if (mAdapter != null) mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Opens AddQualityActivity with the current grade and coin name, and expects the grade back in
     * onActivityResult.
     */
    public void ClickQulity(View view) {
        Intent intent = new Intent(WantBuyActivity.this, AddQualityActivity.class);
        intent.putExtra("an.osintsev.usaeurocoins.quality", qulity);
        intent.putExtra("an.osintsev.usaeurocoins.name_monet", info_name);
        startActivityForResult(intent, MyCode.SetQulity_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grade changes only when both the request code and the result code match and data is
        // present; otherwise the badge is left as it was.
        if (resultCode == MyCode.RESULT_CODE_SET_QUALITY && requestCode == MyCode.SetQulity_REQUEST_CODE) {

            if (data != null) {

                // A result without the extra yields 0, which shows the q_zero badge.
                qulity = data.getIntExtra("an.osintsev.usaeurocoins.quality", 0);
                switch (qulity) {
                    case 1:
                        imagequlity.setImageResource(R.drawable.q_g);
                        break;
                    case 2:
                        imagequlity.setImageResource(R.drawable.q_vg);
                        break;
                    case 3:
                        imagequlity.setImageResource(R.drawable.q_f);
                        break;
                    case 4:
                        imagequlity.setImageResource(R.drawable.q_vf);
                        break;
                    case 5:
                        imagequlity.setImageResource(R.drawable.q_xf);
                        break;
                    case 6:
                        imagequlity.setImageResource(R.drawable.q_unc);
                        break;
                    case 7:
                        imagequlity.setImageResource(R.drawable.q_bu);
                        break;
                    case 8:
                        imagequlity.setImageResource(R.drawable.q_proof);
                        break;
                    default:
                        imagequlity.setImageResource(R.drawable.q_zero);
                        break;
                }
            }
        }

        // Coming back from request code 61015 re-runs the subscription check and the list reload,
        // whatever the result code.
        if (requestCode == 61015) GiveSubscription();

    }

    /**
     * Binds rows to the outer class's DisplayMonet_list. It reads mAuth and the resources straight
     * from the activity.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);

        }


        @Override
        public int getCount() {
            return DisplayMonet_list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder pattern: a recycled row reuses the child views stored in its tag instead
            // of looking them up again.
            WantBuyActivity.ViewHolderBuy holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.wantbuy, null);
                holder = new WantBuyActivity.ViewHolderBuy();
                holder.messageText = (TextView) convertView.findViewById(R.id.message_text);
                holder.messageUser = (TextView) convertView.findViewById(R.id.message_user);
                holder.messageTime = (TextView) convertView.findViewById(R.id.message_time);
                holder.messagePrice = (TextView) convertView.findViewById(R.id.info_price);

                holder.messageComment = (TextView) convertView.findViewById(R.id.message_comment);

                holder.image = (ImageView) convertView.findViewById(R.id.fotouser);
                holder.liner = (RelativeLayout) convertView.findViewById(R.id.main);

                convertView.setTag(holder);
            } else {
                holder = (WantBuyActivity.ViewHolderBuy) convertView.getTag();
            }

            // Newest entries are shown first
            int undercount = (getCount() - position) - 1;

            // Rows posted by the current user get a Blue2 background and the others get White.
            // Both colours are set each time because rows are recycled.
            if (mAuth.getCurrentUser()
                    .getUid()
                    .equals(DisplayMonet_list.get(undercount).messageUid)) {
                holder.liner.setBackgroundColor(getResources().getColor(R.color.Blue2));
            } else holder.liner.setBackgroundColor(getResources().getColor(R.color.White));

            // A non-empty photo URL is loaded by Picasso, fitted, cropped to a circle, and falls
            // back to deffoto on error. An empty URL shows deffoto at once.
            if (!DisplayMonet_list.get(undercount).messageFoto.equals(""))
                Picasso.get()
                        .load(DisplayMonet_list.get(undercount).messageFoto)
                        .fit()
                        .error(R.drawable.deffoto)
                        .transform(new CircularTransformation(0))
                        .into(holder.image);

            else holder.image.setImageResource(R.drawable.deffoto);

            // The city string goes into the message_user view and the display name into
            // message_text.
            holder.messageUser.setText(DisplayMonet_list.get(undercount).messageCountry);
            holder.messageText.setText(DisplayMonet_list.get(undercount).messageUser);

            if (!DisplayMonet_list.get(undercount).messageComment.equals("")) {
                holder.messageComment.setVisibility(View.VISIBLE);
                holder.messageComment.setText(DisplayMonet_list.get(undercount).messageComment);
                // Turns web URLs in the comment into clickable links.
                Linkify.addLinks(holder.messageComment, Linkify.WEB_URLS);
            } else holder.messageComment.setVisibility(View.GONE);

            // The price is truncated to a whole number before display.
            holder.messagePrice.setText(getResources().getString(R.string.str_price) + " " + Integer
                    .toString((int) DisplayMonet_list.get(undercount).messagePrice));


            // kk gives the hour as 1 to 24, so midnight prints as 24.
            holder.messageTime.setText(DateFormat.format("dd-MM-yyyy (kk:mm:ss)",
                    DisplayMonet_list.get(undercount).messageTime));

            // The badge view is looked up on every call instead of through the holder. Its
            // visibility is reset because a recycled row may have hidden it.
            ImageView q = (ImageView) convertView.findViewById(R.id.iQuality);
            q.setVisibility(View.VISIBLE);

            switch (DisplayMonet_list.get(undercount).Qulity) {
                case 1:
                    q.setImageResource(R.drawable.q_g);
                    break;
                case 2:
                    q.setImageResource(R.drawable.q_vg);
                    break;
                case 3:
                    q.setImageResource(R.drawable.q_f);
                    break;
                case 4:
                    q.setImageResource(R.drawable.q_vf);
                    break;
                case 5:
                    q.setImageResource(R.drawable.q_xf);
                    break;
                case 6:
                    q.setImageResource(R.drawable.q_unc);
                    break;
                case 7:
                    q.setImageResource(R.drawable.q_bu);
                    break;
                case 8:
                    q.setImageResource(R.drawable.q_proof);
                    break;
                // Unlike the header, grades outside 1 to 8 hide the row badge instead of showing
                // q_zero.
                default:
                    q.setVisibility(View.INVISIBLE);
                    break;
            }

            return convertView;
        }

    }

    /**
     * Holds the child views of one inflated row, so getView can rebind them without calling
     * findViewById again.
     */
    static class ViewHolderBuy {

        RelativeLayout liner;

        TextView messageUser;
        TextView messageText;
        TextView messageTime;
        TextView messageComment;
        TextView messagePrice;

        ImageView image;

    }
}
