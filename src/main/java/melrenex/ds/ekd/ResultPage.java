/*
 * Shows the detail page for one dictionary entry whose data all arrives through Intent extras.
 * onCreate records the lookup in a counter and in history, then wires the back, share and
 * favourite buttons. It then calls init, which builds the result list, and init ends by calling
 * addExample to append example sentences. Every row is an inflated view added in order to one
 * vertical LinearLayout; each text row keeps its string as a view tag, so a tap speaks it through
 * the shared TTS manager and a long press opens the copy dialog. Leaving by either back path runs
 * onLeave before finish.
 */
package melrenex.ds.ekd;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import melrenex.ds.data.AppKeeper;
import melrenex.ds.data.Example;
import melrenex.ds.data.FavHistUtils;
import melrenex.ds.data.ListDataUtils;
import melrenex.ds.data.ShareUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultPage extends Activity{
    /**
     * Key passed to the ads manager both when the banner is shown in onCreate and when it is
     * removed in onDestroy, so both calls must use the same value.
     */
    final String className = "RESULT";
    Button btn_fav;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    ClipboardManager clipboard;
    ClipData clip;
    android.text.ClipboardManager oldClipboard;
    Context ctx;
    private LinearLayout myLinearLayout;
    LinearLayout.LayoutParams params;
    LinearLayout.LayoutParams params2;
    private TextView valueTV;
    private Button valueB;
    float density;
    String lang1title;
    String lang2title;
    String lang1Say;
    String lang2Say;
    LinearLayout thisView;
    ConnectivityManager conMgr;
    Boolean isPlaying;
    /**
     * Snapshot of the "onOfSearch" preference taken once in onCreate and never refreshed, so
     * onLeave tests the value as it was when the page opened.
     */
    int numOfSearch;

    TextToSpeech talker;
    MediaPlayer mp;


    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.result_page);
        // ctx must be set before init runs, because init and the TTS click listeners pass it to
        // AppKeeper.
        ctx = this;
        AppKeeper.checkManager(this);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
          actionBar.hide();
        }
        thisView = findViewById(R.id.containerR);
        AppKeeper.settingManager.addNumOfSearch();
        numOfSearch = AppKeeper.settingManager.getPrefInt("onOfSearch", 0);
        FavHistUtils.addHist(getIntent().getExtras().getString("itemId"));
        AppKeeper.ttsManager.setPlaying(false);
        conMgr = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        TextView actionText = findViewById(R.id.textView4);
        actionText.setText(getIntent().getExtras().getString("lang1"));
        final Button btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onLeave();
                finish();
            }
        });
        Button btn_share = findViewById(R.id.rbtn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareUtils.shareResult(ctx,getIntent().getExtras().getString("itemId"),getResources().getString(R.string.lang2), lang2title,
                        getIntent().getExtras().getString("lang1"), getIntent().getExtras().getString("lang1ph"), null,getIntent().getExtras().getString("lang2"));
            }
        });

        // btn_fav has to be looked up before init is called, since init changes its visibility for
        // itemId "T".
        btn_fav = findViewById(R.id.rbtn_fav);
        if(FavHistUtils.ifExistInList(getIntent().getExtras().getString("itemId"))){
            btn_fav.setBackgroundResource(R.drawable.btn_fav2);
        }else{
            btn_fav.setBackgroundResource(R.drawable.btn_fav1);
        }
        // The new icon is picked from membership as checked before addFav is called, so the
        // drawable shown is the opposite of the state before the click.
        btn_fav.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(FavHistUtils.ifExistInList(getIntent().getExtras().getString("itemId"))){
                    btn_fav.setBackgroundResource(R.drawable.btn_fav1);
                }else{
                    btn_fav.setBackgroundResource(R.drawable.btn_fav2);
                }
                FavHistUtils.addFav(getIntent().getExtras().getString("itemId"));
            }
        });
        // A JSONException from parsing the "lang2" extra is rethrown unchecked, so malformed data
        // ends the activity instead of leaving a half-built page.
        try {
            init();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // The banner goes into thisView; onDestroy removes it again from the same container under
        // the same className.
        AppKeeper.adsManager.showBannerAd(this.className,thisView,1);
    }
    /**
     * Shows a two-item list dialog whose title quotes the text. Index 0 copies the text and shows
     * a toast; index 1 (cancel) matches no branch, and the list dialog closes on any choice.
     */
    public void copy(final String text) {
        final CharSequence[] items = {getResources().getString(R.string.copy),getResources().getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.copy)+" \""+text+"\"");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if(item==0){
                    // The ClipData path runs on API levels above GINGERBREAD_MR1 (API 10).
                    if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
                        clip = ClipData.newPlainText(
                                "copy", text);
                        clipboard.setPrimaryClip(clip);
                    }else{
                        oldClipboard.setText(text);

                    }
                    Toast.makeText(ResultPage.this, getResources().getString(R.string.copy)+"OK",Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.show();
    }
    public void init() throws JSONException {
        AppKeeper.checkManager(ctx);
        density  = getResources().getDisplayMetrics().density;
        myLinearLayout = findViewById(R.id.linearLayout1);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // An 8 px bottom margin separates each section header from the rows below it; addExample
        // reuses the same params.
        params.setMargins(0, 0, 0, 8);

        params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.setMargins(0, 0, 0, 0);
        // An itemId of "T" hides the favourite button and also sends "lang2" through the
        // plain-string branch further down instead of the JSON branch.
        if(getIntent().getExtras().getString("itemId").equals("T")){
            btn_fav.setVisibility(View.INVISIBLE);
        }else{
            btn_fav.setVisibility(View.VISIBLE);
        }

        // Sets the direction of the page. With "lang" equal to "en", the headword section is
        // titled R.string.lang1 and spoken as "en", and definitions are spoken as "ko". Any other
        // value swaps both titles and both locales.
        if(getIntent().getExtras().getString("lang").equals("en")){
            lang1title = getResources().getString(R.string.lang1);
            lang2title= getResources().getString(R.string.lang2);
            lang1Say = "en";
            lang2Say = "ko";

        }else{
            lang1title = getResources().getString(R.string.lang2);
            lang2title= getResources().getString(R.string.lang1);
            lang1Say = "ko";
            lang2Say = "en";
        }
        TextView textView = new TextView(this);
        textView.setText(lang1title);

        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.parseColor("#DEB887"));
        textView.setGravity(Gravity.LEFT);
        textView.setLayoutParams(params);
        // Left padding is scaled by screen density: at a density of 2.0 it is 20 px, which is 10
        // dp on any screen.
        textView.setPadding((int) (10*density), 1, 1, 1);
        myLinearLayout.addView(textView);

        LayoutInflater layoutInflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View wordResultView = layoutInflater.inflate(R.layout.result_row,null, false);
        TextView wordResultTv = wordResultView.findViewById(R.id.result_row_tv);
        Button wordResultBtn = wordResultView.findViewById(R.id.result_row_btn);
        // The headword speaker always reads the "lang1" extra with lang1Say, so it follows the
        // direction chosen above.
        wordResultBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppKeeper.ttsManager.say(ctx, getIntent().getExtras().getString("lang1"),lang1Say);
            }
        });
        wordResultTv.setText(getIntent().getExtras().getString("lang1"));
        wordResultTv.setTag(getIntent().getExtras().getString("lang1"));
        // Returning false leaves the long press unconsumed, so other handlers on the view can
        // still receive it.
        wordResultTv.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                copy(v.getTag().toString());
                return false;
            }
        });
        myLinearLayout.addView(wordResultView);

        textView = new TextView(this);
        textView.setText(lang2title);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.parseColor("#DEB887"));
        textView.setLayoutParams(params);
        textView.setPadding((int) (10*density), 1, 1, 1);
        myLinearLayout.addView(textView);

        if(!getIntent().getExtras().getString("itemId").equals("T")){
            // "lang2" holds a JSON object mapping part of speech to "/"-separated definitions
            JSONObject posObj = new JSONObject(Objects.requireNonNull(getIntent().getExtras().getString("lang2")));
            // Keys are visited in the JSONObject's own iteration order. Each key adds an optional
            // part-of-speech header, then one row per "/"-separated definition.
            Iterator<String> keys = posObj.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                // String.split drops trailing empty pieces: "run/dash/" gives two rows. An empty
                // value gives a single empty row.
                String arrResult[] = posObj.get(key).toString().split("/");

                // An empty key adds no header, so its definitions sit directly under the section
                // title.
                if(!key.equals("")) {
                    View posItem = layoutInflater.inflate(R.layout.part_of_speech_header,null, false);
                    TextView posTv = posItem.findViewById(R.id.pos_textView);
                    posTv.setText(ListDataUtils.getPartOfSpeech(key));

                    myLinearLayout.addView(posItem);
                }
                for(String str :arrResult){
                    View itemView = layoutInflater.inflate(R.layout.result_def_row,null, false);
                    TextView tv = itemView.findViewById(R.id.result_def_row_tv);
                    Button btn = itemView.findViewById(R.id.result_def_row_btn);
                    // The button and the text view both carry the definition as a tag, and the
                    // listeners read it back from the clicked view instead of capturing the loop
                    // variable.
                    btn.setTag(str);
                    btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            AppKeeper.ttsManager.say(ctx, v.getTag().toString(),lang2Say);
                        }
                    });
                    tv.setText(str);
                    tv.setTag(str);
                    tv.setOnLongClickListener(new View.OnLongClickListener() {
                        public boolean onLongClick(View v) {
                            copy(v.getTag().toString());
                            return false;
                        }
                    });
                    myLinearLayout.addView(itemView);
                }
            }
        }else{
            // Used for itemId "T": the same row layout and listeners, but with no part-of-speech
            // headers, because the whole extra is split on "/".
            String[] arrResult = getIntent().getExtras().getString("lang2").split("/");
            for(String str :arrResult){
                View itemView = layoutInflater.inflate(R.layout.result_def_row,null, false);
                TextView tv = itemView.findViewById(R.id.result_def_row_tv);
                Button btn = itemView.findViewById(R.id.result_def_row_btn);
                btn.setTag(str);
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AppKeeper.ttsManager.say(ctx, v.getTag().toString(),lang2Say);
                    }
                });
                tv.setText(str);
                tv.setTag(str);
                tv.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        copy(v.getTag().toString());
                        return false;
                    }
                });
                myLinearLayout.addView(itemView);
            }
        }
        // Examples are appended last, after all definition rows.
        addExample();


    }
    public void addExample(){
        // The example list comes from the serializable extra "exList".
        List<Example> mlist = (List<Example>) getIntent().getSerializableExtra("exList");
        // The "example" header is added only when the list holds at least one entry, so an empty
        // list adds nothing.
        if(mlist.size()>0){
            LayoutInflater layoutInflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            TextView exHeader = new TextView(this);
            exHeader.setText(getResources().getString(R.string.example));
            exHeader.setTextColor(Color.WHITE);
            exHeader.setBackgroundColor(Color.parseColor("#DEB887"));
            exHeader.setLayoutParams(params);
            exHeader.setPadding((int) (10*density), 1, 1, 1);
            myLinearLayout.addView(exHeader);


            for(int x=0;x<mlist.size();x++){
                final String exLang2 = mlist.get(x).getExLang2();
                final String exLang1 = mlist.get(x).getExLang1();
                View itemView = layoutInflater.inflate(R.layout.example_row,null, false);
                TextView tv1 = itemView.findViewById(R.id.ex_row_1_tv);
                Button btn1 = itemView.findViewById(R.id.ex_row_1_btn);
                TextView tv2 = itemView.findViewById(R.id.ex_row_2_tv);
                Button btn2 = itemView.findViewById(R.id.ex_row_2_btn);

                tv1.setTag(exLang1);
                tv1.setText(exLang1);
                tv1.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        copy(v.getTag().toString());
                        return false;
                    }
                });
                btn1.setTag(exLang1);
                btn1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The first example line is always spoken as "en" and the second as "ko",
                        // whatever direction the "lang" extra set for the page.
                        AppKeeper.ttsManager.say(ctx, v.getTag().toString(),"en");
                    }
                });
                tv2.setTag(exLang2);
                tv2.setText(exLang2);
                tv2.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        copy(v.getTag().toString());
                        return false;
                    }
                });
                btn2.setTag(exLang2);
                btn2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AppKeeper.ttsManager.say(ctx, v.getTag().toString(),"ko");
                    }
                });
                myLinearLayout.addView(itemView);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the showBannerAd call from onCreate, using the same className and container.
        AppKeeper.adsManager.removeAdViewFromParent(this.className,thisView);
    }

    @Override
    public void onBackPressed() {
        // System back goes through the same onLeave as the on-screen back button, so both ways out
        // set the rating flag and report the stop to analytics.
        onLeave();
        finish();
    }

    private void onLeave(){

        // When the counter, read in onCreate, is a multiple of 7 (7, 14…), a rating prompt is
        // flagged before the page closes.
        if(numOfSearch % 7 == 0){
            Var.promptRate = true;

        }
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    @Override
    public void onResume() {
        // onCreate also reports a start, so the first appearance of the page sends a start from
        // both places.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onResume();
    }
    @Override
    public void onPause() {
        // Leaving by back reports a stop twice: once from onLeave and again here, when the
        // finishing activity is paused.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onPause();

    }
}
