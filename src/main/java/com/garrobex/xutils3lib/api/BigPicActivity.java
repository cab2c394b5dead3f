/*
 * Shows a list of pictures full screen in a swipeable pager, starting at a chosen page, with a
 * back button, an optional save button, and either a row of dots or an "n/total" label as the page
 * indicator. onCreate reads the list and the options from the intent extras, then initHead wires
 * up the header and initPicViews builds the pager and the indicator. defaultIndex is shared state:
 * it starts as the requested page and GuidePageChangeListener updates it on each page selection,
 * so the save button acts on the page last selected. Saving downloads the picture through xUtils
 * and copies the file with Utilities.CopyToDCIM, then reports the result in a toast.
 */
package com.garrobex.xutils3lib.api;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.xutils3lib.R;
import com.garrobex.xutils3lib.adpater.PopViewPagerAdapter;
import com.garrobex.xutils3lib.base.BaseActivity;
import com.garrobex.xutils3lib.base.BaseApplication;
import com.garrobex.xutils3lib.entitys.BigPictureData;
import com.garrobex.xutils3lib.tools.JazzyViewPager;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.tools.UtilLog;
import com.garrobex.xutils3lib.tools.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.image.ImageDecoder;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class BigPicActivity extends BaseActivity {

    private JazzyViewPager viewPager;
    private int defaultIndex = 0;
    /**
     * Filled from the intent's BigPictureData; this same list object is handed to the adapter, so
     * both see the same entries.
     */
    private List<Map<String,String>> pictureUrls = new ArrayList<Map<String,String>>();
    private LinearLayout pointGroup;
    private ImageView[] imageViews;
    private PopViewPagerAdapter adapter;
    private BigPictureData data;
    private TextView pageCount;
    private boolean usePointGroup = true;
    private ImageView saveImage;
    private boolean supportSaveImage = true;
    private int transitionEffect = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_show_big_pics);

        // When the loader mode is 1000, Universal Image Loader is set up here, before any page is
        // built.
        if(BaseApplication.getBaseInstance().getLoaderImageWay() == 1000) {
            BaseApplication.getBaseInstance().initUniversalImageLoader();
        }

        // A failure while reading the extras, such as a "pics" extra of the wrong type, is only
        // printed; the activity then carries on with default options and whatever was read,
        // possibly an empty list and a pager with no pages.
        try {
            data = (BigPictureData)getIntent().getSerializableExtra("pics");
            // The save handler reads pictureUrls at this index, so it must be a valid position in
            // the list.
            defaultIndex = getIntent().getIntExtra("index",0);
            usePointGroup = getIntent().getBooleanExtra("usePointGroup",true);
            supportSaveImage = getIntent().getBooleanExtra("supportSaveImage",true);
            // Indexes the jazzy_effects string array in initPicViews, so it must be within that
            // array's bounds.
            transitionEffect = getIntent().getIntExtra("transitionEffect",0);
            if(data !=null && data.getPictureUrls().size()>0)
                pictureUrls.addAll(data.getPictureUrls());
        }catch (Exception e){
            e.printStackTrace();
        }

        initHead();
        initPicViews();
    }

    private void initHead(){
        ImageView back = (ImageView)findViewById(R.id.exitShowBigPic);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveImage = (ImageView)findViewById(R.id.saveImage);

        if(supportSaveImage) {

            saveImage.setVisibility(View.VISIBLE);
            saveImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An entry with a "url" key is downloaded and saved even if it also has a
                    // path; an entry with only "path" is already a local file, so a toast just
                    // reports that path.
                    Map<String,String> current = pictureUrls.get(defaultIndex);
                    if(current.containsKey("url")){
                        saveFileToLocal(current.get("url"));
                    }else if(current.containsKey("path")){
                        String local_path = current.get("path");
                        if(!StringUtil.isEmpty(local_path)){
                            String toastString = String.format(getResources().getString(R.string.lib_existed),local_path);
                            Toast.makeText(BigPicActivity.this,toastString,Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });
        }else {
            saveImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * An empty url gives a failure toast straight away; otherwise xUtils fetches the file, and it
     * is copied under a name made from the current time in milliseconds plus a suffix.
     */
    private void saveFileToLocal(String url){

        if(StringUtil.isEmpty(url)){
            Toast.makeText(this, this.getResources().getString(R.string.lib_save_fail), Toast.LENGTH_SHORT).show();
        }else{

            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setIgnoreGif(false).build();

            x.image().loadFile(url,imageOptions, new Callback.CacheCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    if(result == null){ // onCache saved it: xUtils trusts the cache and hands no file
                        return;
                    }
                    UtilLog.d("loadFile result===="+result.getAbsolutePath());
                    String suffix = getSuffix(result.getAbsolutePath());
                    // The copy is named .gif only when xUtils decodes the file as a GIF and its
                    // name has no extension from getSuffix's list; every other file is named .png.
                    if(ImageDecoder.isGif(result) && StringUtil.isEmpty(suffix)){
                        suffix = ".gif";
                    }else{
                        suffix = ".png";
                    }
                    Date now = new Date();
                    String picName = now.getTime() + suffix;
                    // CopyToDCIM returns the saved location or null, and null is reported as a
                    // failed save.
                    String savePath = Utilities.CopyToDCIM(BigPicActivity.this,result.getAbsolutePath(),picName);

                    if(savePath != null){
                        Toast.makeText(BigPicActivity.this, BigPicActivity.this.getResources().getString(R.string.lib_save_success) + savePath,Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(BigPicActivity.this, BigPicActivity.this.getResources().getString(R.string.lib_save_fail), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) { }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(BigPicActivity.this, getResources().getString(R.string.lib_save_fail), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinished() { }

                // Runs when the file is already in the xUtils cache; it saves the copy here and
                // returns true to accept the cached file.
                @Override
                public boolean onCache(File result) {
                    UtilLog.d("loadFile onCache result===="+result.getAbsolutePath());
                    String suffix = getSuffix(result.getAbsolutePath());
                    if(ImageDecoder.isGif(result) && StringUtil.isEmpty(suffix)){
                        suffix = ".gif";
                    }else{
                        suffix = ".png";
                    }
                    Date now = new Date();
                    String picName = now.getTime() + suffix;
                    String savePath = Utilities.CopyToDCIM(BigPicActivity.this,result.getAbsolutePath(),picName);

                    if(savePath != null){
                        Toast.makeText(BigPicActivity.this, BigPicActivity.this.getResources().getString(R.string.lib_save_success) + savePath,Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(BigPicActivity.this, BigPicActivity.this.getResources().getString(R.string.lib_save_fail), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });
        }
    }

    private void initPicViews(){
        viewPager = (JazzyViewPager)findViewById(R.id.viewpager);
        String[] transitions = getResources().getStringArray(R.array.jazzy_effects);
        // valueOf throws if the array entry is not the name of a TransitionEffect constant.
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.valueOf(transitions[transitionEffect]));

        LinearLayout operateLayout = (LinearLayout)findViewById(R.id.operateLayout);
        // Finishes on the back key's down event and returns false, so the event is not consumed
        // here.
        operateLayout.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                    }
                }
                return false;
            }
        });

        buildViewPager(defaultIndex);

        pointGroup = (LinearLayout)findViewById(R.id.pointGroup);
        pageCount = (TextView)findViewById(R.id.pageCount);

        if(usePointGroup){
            pointGroup.setVisibility(View.VISIBLE);
            buildPointIcon(defaultIndex);
            pageCount.setVisibility(View.GONE);
        }else{
            pointGroup.setVisibility(View.GONE);
            pageCount.setVisibility(View.VISIBLE);
            // The label is 1-based: starting at index 2 of 5 pictures shows 3/5.
            String text =String.valueOf(defaultIndex + 1) +"/"+String.valueOf(pictureUrls.size());
            pageCount.setText(text);
        }

        if(supportSaveImage){
            saveImage.setVisibility(View.VISIBLE);
        }else {
            saveImage.setVisibility(View.INVISIBLE);
        }
    }

    public void  buildViewPager(int index){

        // The adapter gets dm.widthPixels and dm.heightPixels as its imageW and imageH, so every
        // page is sized from these two values.
        adapter = new PopViewPagerAdapter(pictureUrls,BigPicActivity.this,dm.widthPixels, dm.heightPixels);
        viewPager.setAdapter(adapter);

        viewPager.setPageMargin(30);
        adapter.notifyDataSetChanged();
        // The listener is attached after setCurrentItem, so onPageSelected is not run for the
        // start page; initPicViews sets the indicator for that page itself.
        viewPager.setCurrentItem(index);
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());

    }

    public void buildPointIcon(int index){

        // One dot per picture, 20x20 px with weight 1 and 7 px margins on each side; only the dot
        // at index gets the focused background.
        imageViews = new ImageView[pictureUrls.size()];
        LinearLayout.LayoutParams diyWH = new LinearLayout.LayoutParams(20,20,1);
        diyWH.setMargins(7, 0, 7, 0);

        for(int i = 0;i<pictureUrls.size();i++){
            ImageView imageView = new ImageView(BigPicActivity.this.getApplicationContext());
            imageView.setLayoutParams(diyWH);
            imageViews[i] = imageView;

            if(i == index){
                imageViews[i].setBackgroundResource(R.drawable.viewpage_point_focused);//选中的页面

            }else{
                imageViews[i].setBackgroundResource(R.drawable.viewpage_point_normal);//默认是没选中的页面
            }
            pointGroup.addView(imageViews[i]);
        }
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        //当前view的位置的回调
        @Override
        public void onPageSelected(int position) {

            //设置imageview 的点
            defaultIndex = position;
            if(supportSaveImage){
                saveImage.setVisibility(View.VISIBLE);
            }else {
                saveImage.setVisibility(View.INVISIBLE);
            }

            // Dots exist only when usePointGroup is set and buildPointIcon has run; the selected
            // dot becomes focused and every other dot normal.
            if(usePointGroup && imageViews!=null) {

                for (int i = 0;i<imageViews.length;i++) {
                    imageViews[position].setBackgroundResource(R.drawable.viewpage_point_focused);
                    if (position != i) {
                        imageViews[i].setBackgroundResource(R.drawable.viewpage_point_normal);
                    }
                }
            }else if(!usePointGroup){
                // Same 1-based label as at start-up: position 0 of 4 pictures gives 1/4.
                String text = String.valueOf(defaultIndex+1) + "/" + String.valueOf(pictureUrls.size());
                pageCount.setText(text);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) { }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns the lower-cased extension including the dot, such as ".jpg" from "a/b.JPG", but only
     * for gif, bmp, jpeg, jpg or png; any other ending, or a name with no dot, gives null.
     */
    private String getSuffix(String fName){
        String suffix = null;
        int dotIndex = fName.lastIndexOf(".");

        if(dotIndex>=0){
            String end = fName.substring(dotIndex,fName.length()).toLowerCase();
            if(end == "") return suffix;
            if(end.equalsIgnoreCase(".gif")
                    ||end.equalsIgnoreCase(".bmp")
                    ||end.equalsIgnoreCase(".jpeg")
                    ||end.equalsIgnoreCase(".jpg")
                    ||end.equalsIgnoreCase(".png")){
                suffix = end;
            }
        }
        return suffix;
    }
}
