/*
 * Shows one coin's details, passed in as Intent extras, and loads its reverse and obverse pictures
 * from GIF assets. It also lists the users who either have or want that coin, depending on the
 * type extra. displayMonets fetches that list from a Parse cloud function into DisplayMonet_list,
 * which myAdapter renders. The same call sets status, which tells whether the current user is
 * already in the list. The image button then calls an add or delete cloud function chosen by
 * status and type, and reloads the list on success. The button stays hidden until a load succeeds,
 * so a click always acts on a known status.
 */
package an.osintsev.usaeurocoins;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.Map;

public class WantActivity extends Activity {
    private FirebaseAuth mAuth;
    private ListView Myview;
    // контроль кнопок
    ImageView fab;

//текущие сообщения
    private ArrayList<DisplayMonet> DisplayMonet_list= new ArrayList<DisplayMonet>();
//адаптер для связки
    private myAdapter mAdapter;
    /**
     * Read from the extra with a default of -1, so a missing extra falls into the non-zero branch
     * everywhere the type is checked.
     */
    private int type = 0; // тип активити: 0 - имею, иначе - хочу
    /**
     * Defaults to -1 when the extra is missing. Every cloud call sends it as idMonet.
     */
    private int id_monet; // идентификатор монеты для работы сервера
    TextView t_year;    // Год выпуска текущей монеты
    TextView t_name;    // Имя для этой монеты
    ImageView imagerevers; // картинка реверса на экране
    ImageView imageavers;  // картинка аверса на экране
    EditText input;
    /**
     * Sent to the server only when adding the coin; a missing extra gives 0.
     */
    private float price = 0; // цена выбранной монеты
    private String info_year = ""; // фраза года выпуска текущей монеты
    private String info_name = ""; // фраза заглавия текущей монеты
    private String str_revers = ""; // картинка реверса
    private String str_avers = ""; // картинка аверса
    TextView t_razdel;  // фраза год обозначения раздела, откуда пришли
    private String id_general;  // год раздела в коде, откуда пришли
    /**
     * Recomputed on every successful list load. The button's click reads it to choose between the
     * add and delete functions.
     */
    private boolean status = false; // монета уже есть в списке текущего пользователя
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.want_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

// получим данные от вызвавшей Активити
        id_monet = getIntent().getIntExtra("an.osintsev.usaeurocoins.id_monet", -1);
        id_general = getIntent().getStringExtra("an.osintsev.usaeurocoins.id_general");
        // узнать тип активити: загрузили или хочется?

            type = getIntent().getIntExtra("an.osintsev.usaeurocoins.type", -1);

        // детальная информация для этого раздела, приходит от прокручиваемой активности, имена, как и год уже есть
        imagerevers = (ImageView) findViewById(R.id.iconrevers);
        imageavers = (ImageView) findViewById(R.id.iconavers);
        str_revers = getIntent().getStringExtra("an.osintsev.usaeurocoins.strrevers");
        str_avers = getIntent().getStringExtra("an.osintsev.usaeurocoins.stravers");
        info_year = getIntent().getStringExtra("an.osintsev.usaeurocoins.info_year");
        t_year = (TextView) findViewById(R.id.info_year);
        t_year.setText(info_year);
        info_name = getIntent().getStringExtra("an.osintsev.usaeurocoins.info_name");
        price = getIntent().getFloatExtra("an.osintsev.usaeurocoins.price", 0);
        t_name = (TextView) findViewById(R.id.info_name);
        t_name.setText(info_name);
        input = (EditText) findViewById(R.id.input);
        input.setVisibility(View.INVISIBLE); // поле ввода скрыто
        t_razdel = (TextView) findViewById(R.id.info_razdel);
        t_razdel.setText(id_general);
// рисуем изображения

        try {
            InputStream ims;
            if(str_revers!=null) {

                // The asset name is the extra plus a suffix, e.g. "abc" opens "abc.gif".
                ims = getAssets().open(str_revers + ".gif");
                Drawable drawable = Drawable.createFromStream(ims,null);
                ims.close();
                imagerevers.setVisibility(View.VISIBLE);
                imagerevers.setImageDrawable(drawable);
            }
            else
            {
                imagerevers.setVisibility(View.GONE); // если имя не пришло, то скрой
            }
            if(str_avers!=null) {
                ims = getAssets().open(str_avers + ".gif");
                Drawable drawable = Drawable.createFromStream(ims, null);
                ims.close();
                imageavers.setVisibility(View.VISIBLE);
                imageavers.setImageDrawable(drawable);
            }
            else
            {
                imageavers.setVisibility(View.GONE); // если имя не пришло, то скрой
            }
        } catch (final Throwable e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WantActivity.this, getString(R.string.errorany) + e.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

//--------------

        if(type == 0) setTitle(getResources().getString(R.string.bHaveMonet));
        else setTitle(getResources().getString(R.string.bWantMonet));

        mAuth = FirebaseAuth.getInstance();
        // finish() does not stop onCreate, so the button setup below still runs. The list view and
        // adapter stay unset, and no load is started.
        if(mAuth.getCurrentUser() ==null) finish();
        else {
            try {
                // A ParseException from the online-status update is swallowed, so the screen still
                // loads.
                MyCode.UpdateOnline( mAuth.getCurrentUser().getUid(),this);
            } catch (ParseException e) {
                // ошибку обновления статуса онлайн пропускаем
            }
            Myview = (ListView) findViewById(R.id.list_of_want);
            mAdapter = new myAdapter(this);
            Myview.setAdapter(mAdapter);
            displayMonets();
        }

//контроль над кнопкой добавления/удаления из списка хочу/имею
        fab = (ImageView) findViewById(R.id.fab);


        fab.setImageResource(R.drawable.bfloat);
        // Hidden until displayMonets succeeds and picks the plus or minus icon from status.
        fab.setVisibility(View.INVISIBLE);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores clicks within 1000 ms of the last recorded press in the shared
                // MyCode.button_pressed. For example, after a press at t=5000 the next one is
                // accepted only after t=6000.
                if(MyCode.button_pressed+1000<System.currentTimeMillis()) {
                    // The button stays hidden until displayMonets succeeds and shows it again, or
                    // until this cloud call fails.
                    fab.setVisibility(View.INVISIBLE);
                    MyCode.button_pressed = System.currentTimeMillis();
                    String Curr;
                    Map<String, Object> mNote = new HashMap<>();
// известные заголовки
                    mNote.put("idMonet", id_monet);
                    // Adding sends the full coin description. Deleting sends only idMonet, UID and
                    // the key entry below.
                    if (!status) {
// добавляем

                        if (type == 0) Curr = getResources().getString(R.string.AddHave);
                        else Curr = getResources().getString(R.string.AddWant);

                        mNote.put("NameMonet", info_name);
                        mNote.put("Pic", str_revers);
                        mNote.put("Price", price);
                        // Uses the text currently shown in t_razdel, which onCreate filled from
                        // the id_general extra.
                        mNote.put("Razdel", t_razdel.getText().toString());
                        mNote.put("YearMint", info_year);
                        mNote.put("UID", mAuth.getCurrentUser().getUid());

                    } else {
                        if (type == 0) Curr = getResources().getString(R.string.DelHave);
                        else Curr = getResources().getString(R.string.DelWant);

                        mNote.put("UID", mAuth.getCurrentUser().getUid());

                    }



                    // The same entry is added in displayMonets. Its value comes from DeCode
                    // applied to string resources. substring(4, 14) takes the 10 characters at
                    // indexes 4 to 13 and throws if the resource is shorter than 14 characters.
                    mNote.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));


                    // On error the button is shown again so the user can retry. On success the
                    // list is reloaded, which updates status and the icon and shows the button
                    // again.
                    ParseCloud.callFunctionInBackground(Curr, mNote, new FunctionCallback<List<ParseObject>>() {
                        public void done(List<ParseObject> listObjects, ParseException e) {
                            if (e != null) {
                                MyCode.alert(e.getMessage(), WantActivity.this);
                                fab.setVisibility(View.VISIBLE);
                            } else {
                                //показывать кнопку опять не надо, её покажет обновление списка
                                displayMonets();
                                    // Tells the calling activity that this user's have/want list
                                    // changed.
                                    setResult(RESULT_OK);

                            }
                        }
                    });
                }

            }
        });
   }
    /**
     * Loads the have or want list for id_monet and rebuilds DisplayMonet_list, status and the
     * button icon. It does nothing when no user is signed in.
     */
    private void displayMonets() {
        String Curr;
        if(type == 0) Curr = getResources().getString(R.string.GetHaveMonet);
        else Curr = getResources().getString(R.string.GetWantMonet);

        if( mAuth.getCurrentUser()!=null ) {
            // The dialog cannot be cancelled and blocks input until the callback dismisses it, on
            // both success and error.
            final ProgressDialog WaitingDialog = new ProgressDialog(WantActivity.this,R.style.MyAlertDialog);
            WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            WaitingDialog.setMessage(getResources().getString(R.string.waitbody));
            WaitingDialog.setCancelable(false);
            WaitingDialog.show();

            Map<String, Object> mNote = new HashMap<>();


            mNote.put("idMonet", id_monet);
            mNote.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));


            ParseCloud.callFunctionInBackground(Curr, mNote, new FunctionCallback<List<ParseObject>>() {
                public void done(List<ParseObject> listObjects, ParseException e) {
                    if (WaitingDialog != null && WaitingDialog.isShowing())
                        WaitingDialog.dismiss();
                    if (e != null) {
                        MyCode.alert(e.getMessage(), WantActivity.this);
                        // After a failed load the button stays hidden, since status is unknown.
                        fab.setVisibility(View.INVISIBLE);
                    } else {
                        if (listObjects != null) {
                            // The old rows are cleared only on a successful, non-null result. A
                            // null result leaves the old rows, and the button stays hidden.
                            DisplayMonet_list.clear();

                            status = false;
                            for (ParseObject object : listObjects) {
                                // Rows without a Certified_TO object are skipped entirely. They
                                // are not listed and cannot set status, even if they belong to the
                                // current user.
                                ParseObject certified = object.getParseObject("Certified_TO");

                                if (certified != null) {

                                    DisplayMonet monet = new DisplayMonet();
                                    monet.messageUser = certified.getString("displayname");
                                    // Missing strings become "", so getView can call equals on
                                    // messageFoto without a null check.
                                    if (monet.messageUser == null) monet.messageUser = "";
                                    monet.messageCountry = certified.getString("city");
                                    if (monet.messageCountry == null) monet.messageCountry = "";
                                    monet.messageFoto = certified.getString("img");
                                    if (monet.messageFoto == null) monet.messageFoto = "";
                                    monet.messageUid = object.getString(getResources().getString(R.string.UID));
                                    // A match means the current user already has this coin in the
                                    // list, so the button will offer deletion.
                                    if (monet.messageUid.equals(mAuth.getCurrentUser().getUid())) {
                                        status = true;
                                    }
                                    Date date = object.getDate(getResources().getString(R.string.Time));

                                    // A missing date is stored as 0, which getView formats as the
                                    // start of the epoch.
                                    if (date == null) monet.messageTime = 0;
                                    else monet.messageTime = date.getTime();
                                    DisplayMonet_list.add(monet);
                                }
                            }

                            fab.setVisibility(View.VISIBLE);
                            if (status) {
                                fab.setImageResource(R.drawable.bminus);
                            } else {

                                fab.setImageResource(R.drawable.bfloat);
                            }
                            // Redraws the list through getView with the rebuilt data.
                            if (mAdapter != null) mAdapter.notifyDataSetChanged();

                        }
                    }
                }
            });
        }
    }
//ViewHolder
    static class ViewHolderWant {
        TextView messageUser, messageTime;
        //Messagetext Textview
        TextView messageText;
        ImageView image;
        LinearLayout liner; // надо для изменения цвета блока, если сами

    }
//класс подгонки сообщений
    public class myAdapter extends BaseAdapter{

        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context){
            mLayoutInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return DisplayMonet_list.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the DisplayMonet at that position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            //We first check to see if the view is null. if it is, we inflate it.
            //if it's not null, we reuse it.
            ViewHolderWant holder;

            // A null view means a new row: inflate it and store its holder in the tag. Otherwise
            // reuse the holder from the recycled row.
            if (view == null)
            {
                view = mLayoutInflater.inflate(R.layout.wanthave,null);
                holder = new ViewHolderWant();
                holder.messageText = (TextView) view.findViewById(R.id.message_text);
                holder.messageUser = (TextView) view.findViewById((R.id.message_user));
                holder.messageTime = (TextView) view.findViewById((R.id.message_time));
                holder.image = (ImageView) view.findViewById(R.id.fotouser);
                holder.liner = (LinearLayout)view.findViewById(R.id.line);

                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolderWant)view.getTag();
            }
            // список показываем в обратном порядке
            final int j = getCount() -i-1;
                // Both branches set a color, because a recycled row may still carry the highlight
                // from another item.
                if (mAuth.getCurrentUser().getUid().equals(DisplayMonet_list.get(j).messageUid))
                    {
                        holder.liner.setBackgroundColor(getResources().getColor(R.color.Blue2));
                    }  else
                    {
                        holder.liner.setBackgroundColor(getResources().getColor(R.color.White));
                    }
            // An empty photo URL shows the default image. cancelRequest stops an earlier load for
            // this recycled view from replacing it later.
            if (!DisplayMonet_list.get(j).messageFoto.equals("")) {
                Picasso.get()
                        .load(DisplayMonet_list.get(j).messageFoto)
                        .fit()
                        .error(R.drawable.deffoto)
                        .transform(new CircularTransformation(0))
                        .into(holder.image);
            } else {
                Picasso.get().cancelRequest(holder.image);
                holder.image.setImageResource(R.drawable.deffoto);
            }
            // The messageUser view shows the city, and the messageText view below shows the
            // display name.
            holder.messageUser.setText(DisplayMonet_list.get(j).messageCountry);

            holder.messageText.setText(DisplayMonet_list.get(j).messageUser);

            // 'kk' is the 1-24 hour field of Android's DateFormat.
            holder.messageTime.setText(DateFormat.format("dd-MM-yyyy (kk:mm:ss)",
                    DisplayMonet_list.get(j).messageTime));
            return view;
        }

    }

}
