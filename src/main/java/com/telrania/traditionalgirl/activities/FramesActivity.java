/*
 * Shows frame categories as scrollable tabs over a ViewPager and, once a frame is chosen,
 * downloads its layer description and opens the editor. CategoryLoader delivers the categories,
 * and FramesPagerAdapter turns them into one FrameFragment per tab. A chosen frame arrives through
 * onFrameLoad, the FrameLoadListener callback, which appends the path to baseUrl and queues a
 * Volley GET. parseLayers turns the JSON response into the static frameLayers list, three levels
 * deep, and starts FrameEditActivity for a result. An OK result from the editor closes this screen
 * as well.
 */
package com.telrania.traditionalgirl.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fragments.FrameFragment;

import com.telrania.traditionalgirl.MyApplication;
import com.telrania.traditionalgirl.R;
import com.google.android.material.tabs.TabLayout;

import loaders.CategoryLoader;

import models.FrameCategory;
import models.FrameLayer;

import listeners.FrameLoadListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FramesActivity extends AppCompatActivity implements FrameLoadListener {

    /**
     * Static so FrameEditActivity can read the parsed layers. onCreate and parseLayers reset it,
     * so the editor shows only the frame picked last.
     */
    public static ArrayList<FrameLayer> frameLayers;
    /**
     * onFrameLoad puts this in front of every frame path; it is never assigned in this class.
     */
    public static String baseUrl;
    /**
     * Null until onCategoriesLoaded runs. The pager adapter is created at that same point, so its
     * methods read a populated list.
     */
    public List<FrameCategory> categories;
    public ViewPager viewPager;
    /**
     * Screen width in pixels, set in onCreate. getItem passes half of it to each FrameFragment, so
     * 1080 becomes 540.
     */
    public int screenWidth;

    /**
     * Each field is optional at every level: a key missing from the JSON leaves its setter
     * uncalled. A key that is present but holds the wrong type throws JSONException.
     */
    private void parseLayers(JSONObject jsonObject) {
        frameLayers = new ArrayList<>();
        try {
            String layersText = jsonObject.getString("layers");

            // A missing "layers" key, or one that is not an array, throws here before any layer is
            // added.
            JSONArray jsonArray = jsonObject.getJSONArray("layers");
            for (int i = 0; i < jsonArray.length(); i++) {
                FrameLayer frameLayer = new FrameLayer();

                JSONObject obj = jsonArray.getJSONObject(i);
                // org.json's getInt also accepts numeric strings and truncates decimals, so 12.7
                // becomes 12.
                if (obj.has("x")) {
                    frameLayer.setX(obj.getInt("x"));
                }
                if (obj.has("y")) {
                    frameLayer.setY(obj.getInt("y"));
                }
                if (obj.has("width")) {
                    frameLayer.setWidth(obj.getInt("width"));
                }
                if (obj.has("height")) {
                    frameLayer.setHeight(obj.getInt("height"));
                }
                if (obj.has("type")) {
                    frameLayer.setType(obj.getString("type"));
                }
                if (obj.has("name")) {
                    frameLayer.setName(obj.getString("name"));
                }
                // A nested "layers" array becomes a list of ChildLayer objects. Children carry
                // text and shape styling fields that the top level lacks.
                if (obj.has("layers")) {
                    JSONArray jsonarray = obj.getJSONArray("layers");
                    ArrayList<FrameLayer.ChildLayer> childLayers = new ArrayList<FrameLayer.ChildLayer>();
                    for (int j = 0; j < jsonarray.length(); j++) {

                        FrameLayer.ChildLayer childLayer = new FrameLayer.ChildLayer();
                        JSONObject childobje = jsonarray.getJSONObject(j);
                        if (childobje.has("x")) {
                            childLayer.setX(childobje.getInt("x"));
                        }
                        if (childobje.has("y")) {
                            childLayer.setY(childobje.getInt("y"));
                        }
                        if (childobje.has("width")) {
                            childLayer.setWidth(childobje.getInt("width"));
                        }
                        if (childobje.has("height")) {
                            childLayer.setHeight(childobje.getInt("height"));
                        }
                        if (childobje.has("rotation")) {
                            childLayer.setRotation(childobje.getInt("rotation"));
                        }
                        if (childobje.has("color")) {
                            childLayer.setColor(childobje.getString("color"));
                        }
                        if (childobje.has("shapeType")) {
                            childLayer.setShapeType(childobje.getString("shapeType"));
                        }
                        if (childobje.has("type")) {
                            childLayer.setType(childobje.getString("type"));
                        }
                        if (childobje.has("name")) {
                            childLayer.setName(childobje.getString("name"));
                        }
                        if (childobje.has("justification")) {
                            childLayer.setJustification(childobje.getString("justification"));
                        }
                        if (childobje.has("uppercase")) {
                            // getBoolean accepts JSON booleans or the strings "true"/"false" in
                            // any letter case; other values throw.
                            childLayer.setUppercase(childobje.getBoolean("uppercase"));
                        }
                        if (childobje.has("style")) {
                            childLayer.setStyle(childobje.getString("style"));
                        }
                        if (childobje.has("weight")) {
                            childLayer.setWeight(childobje.getString("weight"));
                        }
                        if (childobje.has("font")) {
                            childLayer.setFont(childobje.getString("font"));
                        }
                        if (childobje.has("lineHeight")) {
                            childLayer.setLineHeight(childobje.getInt("lineHeight"));
                        }
                        if (childobje.has("src")) {
                            childLayer.setSrc(childobje.getString("src"));
                        }
                        if (childobje.has("size")) {
                            childLayer.setSize(childobje.getInt("size"));
                        }
                        if (childobje.has("text")) {
                            childLayer.setText(childobje.getString("text"));
                        }
                        // Third level: grandchildren hold only geometry, src, type and name.
                        if (childobje.has("layers")) {
                            JSONArray jsonArr = childobje.getJSONArray("layers");
                            ArrayList<FrameLayer.ChildLayer.GrandchildLayer> grndLayers = new ArrayList<FrameLayer.ChildLayer.GrandchildLayer>();
                            for (int k = 0; k < jsonArr.length(); k++) {
                                FrameLayer.ChildLayer.GrandchildLayer grndlayer = new FrameLayer.ChildLayer.GrandchildLayer();
                                JSONObject grandchildObject = jsonArr.getJSONObject(k);
                                if (grandchildObject.has("x")) {
                                    grndlayer.setX(grandchildObject.getInt("x"));
                                }
                                if (grandchildObject.has("y")) {
                                    grndlayer.setY(grandchildObject.getInt("y"));
                                }
                                if (grandchildObject.has("width")) {
                                    grndlayer.setWidth(grandchildObject.getInt("width"));
                                }
                                if (grandchildObject.has("height")) {
                                    grndlayer.setHeight(grandchildObject.getInt("height"));
                                }
                                if (grandchildObject.has("src")) {
                                    grndlayer.setSrc(grandchildObject.getString("src"));
                                    System.out.println("SRcccccccc" + grandchildObject.getString("src"));
                                }
                                if (grandchildObject.has("type")) {
                                    grndlayer.setType(grandchildObject.getString("type"));
                                }
                                if (grandchildObject.has("name")) {
                                    grndlayer.setName(grandchildObject.getString("name"));
                                }
                                grndLayers.add(grndlayer);
                            }

                            childLayer.setChildren(grndLayers);

                        }

                        childLayers.add(childLayer);

                    }
                    // Called only when the key exists, so a layer with no "layers" array never has
                    // its children set.
                    frameLayer.setChildren(childLayers);
                }
                System.out.println("kjsakjgkjs" + frameLayer);
                // A JSONException partway through the loop ends the parse without opening the
                // editor, and the user is told.
                frameLayers.add(frameLayer);
            }
            // Once every top-level layer is parsed, FrameEditActivity is started once for the
            // whole frame. Request code 1 is the one onActivityResult checks.
            startActivityForResult(new Intent(this, FrameEditActivity.class), 1);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
        }
    }

    private void showRequestError(VolleyError e) {
        // Falls back to the error's string form when Volley supplies no message, so the toast
        // never shows null text.
        Toast.makeText(getApplicationContext(), e.getMessage() != null ? e.getMessage() : String.valueOf(e), Toast.LENGTH_SHORT).show();
    }

    private void onCategoriesLoaded(List<FrameCategory> data) {
        // Logs how many categories arrived before they replace the current list.
        Log.e("size", "" + data.size());
        this.categories = data;
        // A new adapter on each call rebuilds the tabs, because the TabLayout was linked to this
        // pager in onCreate and follows adapter changes.
        viewPager.setAdapter(new FramesPagerAdapter(getSupportFragmentManager()));
    }

    /**
     * Positive-button handler of the exit dialog, in OnClickListener form.
     */
    private void exitActivity(DialogInterface dialog, int which) {
        FramesActivity.this.finish();
    }

    /**
     * Static Cancel handler; it closes the dialog and leaves this screen open.
     */
    public static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public final void loadCategories() {
        // 1182 is passed to CategoryLoader as given; the categories arrive through
        // onCategoriesLoaded.
        new CategoryLoader(1182, this::onCategoriesLoaded);
    }

    public void fetchLayers(String url) {
        // Volley delivers both listeners on the main thread by default, so parseLayers and the
        // error toast can touch the UI directly.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null, (response) -> {
            parseLayers(response);


        }, (error) -> {
            showRequestError(error);
        });
        // The request goes out through the application's shared queue.
        MyApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    @Override
    public void onFrameLoad(String path) {

        // Plain concatenation with no separator added: a base of "base/" and a path of "f1.json"
        // give "base/f1.json".
        String url = baseUrl + path;

        fetchLayers(url);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the editor started with request code 1 returning RESULT_OK closes this screen;
        // leaving the editor any other way returns to the frame list.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Same non-cancelable exit confirmation as the other screens: only Exit finishes this
        // activity.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Exit!");
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Exit", FramesActivity.this::exitActivity)
                .setNegativeButton("Cancel", FramesActivity::cancelDialog);

        final AlertDialog alert = dialog.create();
        alert.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);
        try {
            frameLayers = new ArrayList<>();

            int primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);
            int blackColor = ContextCompat.getColor(this, R.color.black);

            DisplayMetrics metrics = new DisplayMetrics();
            // Width of the default display in pixels; it is used only to size the fragments.
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            viewPager = findViewById(R.id.viewpager);
            TabLayout categoryTab = findViewById(R.id.tab_bg_category);
            // Linked before any adapter exists, so tabs appear once onCategoriesLoaded sets one.
            categoryTab.setupWithViewPager(viewPager);
            categoryTab.setSelectedTabIndicatorColor(primaryColor);
            categoryTab.setTabIndicatorFullWidth(true);
            categoryTab.setTabGravity(TabLayout.GRAVITY_CENTER);
            categoryTab.setTabMode(TabLayout.MODE_SCROLLABLE);
            // Unselected tab text is black and the selected tab uses the primary color, matching
            // the indicator.
            categoryTab.setTabTextColors(blackColor, primaryColor);
            loadCategories();


        } catch (Exception e) {
            // Any exception during setup shows a toast and closes the screen.
            Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Reads the outer categories list live, so it must not be created before that list is
     * assigned.
     */
    public class FramesPagerAdapter extends FragmentPagerAdapter {

        public FramesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The number of tabs and pages equals the number of loaded categories.
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            // Category ids arrive as strings and are parsed here; a non-numeric id throws
            // NumberFormatException when the page is built.
            int categoryId = Integer.parseInt(categories.get(position).getId());
            return FrameFragment.newInstance(categoryId, screenWidth / 2);
        }
    }
}
