/*
 * Shows a dialog with three cascading spinners that pick a continent, then a country, then a
 * province from the region table of the local database, and reports the chosen names to an
 * InputListener. onCreate wires the buttons and calls initContinent. Selecting an item in one
 * spinner calls the next level's loader with that item's code, and the loader rebuilds that
 * spinner's list, adapter and listener, so a change ripples downward. Each level's list starts
 * with a placeholder whose code is "0"; choosing it clears that level's name and loads no
 * children. The shared code and name fields hold the current picks, which the OK button joins into
 * one string.
 */
package com.caltarel.diving.customer;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.Manager.DivingDBManager;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.ResortAreaAdapter;
import com.caltarel.diving.bean.AreaBean;
import com.caltarel.diving.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ResortChooseDialog extends Dialog {
    /**
     * Each init method creates a new manager and reassigns db, opening the database for one query
     * and closing it after the rows are read.
     */
    private DivingDBManager dbm;
    private SQLiteDatabase db;
    private static final String TAG = "ResortChooseDialog";
    private Spinner spinner1 = null; //大洲下拉选项
    private Spinner spinner2 = null; //国家下拉干
    private Spinner spinner3 = null; //省份下拉干
    /**
     * Code selected at each level; "0" means that level's placeholder is chosen.
     */
    private String continent = null;
    private String country = null;
    private String province = null;
    /**
     * Names of the chosen items, null while a level's placeholder is selected; the OK handler
     * reads these.
     */
    private String continentName = null;
    private String countryName = null;
    private String provinceName = null;
    /**
     * Backing lists for the three spinner adapters; each init method clears and refills its own
     * list.
     */
    private List<AreaBean> continentAreaBeans;
    private List<AreaBean> countryAreaBeans;
    private List<AreaBean> provinceAreaBeans;
    private Context context;
    private Button bt_ok, bt_cancel;
    /**
     * Receives the joined selection text when OK is pressed.
     */
    private InputListener IListener;
    public ResortChooseDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        this.context = context;
    }
    public ResortChooseDialog(Context context, InputListener IListener, BaseApplication baseApplication) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        this.context = context;
        this.IListener = IListener;
        // These lists are allocated once here and then reused by every init call.
        continentAreaBeans = new ArrayList<AreaBean>();
        countryAreaBeans = new ArrayList<AreaBean>();
        provinceAreaBeans = new ArrayList<AreaBean>();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resort_area_spinner_dialog);
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        spinner2 = (Spinner) findViewById(R.id.spinner2);
        spinner3 = (Spinner) findViewById(R.id.spinner3);
        bt_ok = (Button)findViewById(R.id.bt_ok);
        bt_cancel = (Button)findViewById(R.id.bt_cancel);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the result by trimming each chosen name and appending it after a "_". For
                // example, continent "A ", country "B" and the province placeholder give "A_B".
                // When the continent placeholder is chosen, the lower levels contain only
                // placeholders, so text stays null.
                String text = null;
                if (!"0".equals(continent)) {
                    // 选择了具体的洲
                    text = continentName.trim();
                }
                if (!"0".equals(country)) {
                    // 选择了具体的国家
                    text = text + "_" + countryName.trim();
                }
                if (!"0".equals(province)) {
                    // 选择了具体的省份
                    text = text + "_" + provinceName.trim();
                }
                // The listener is called before the dialog is dismissed, and it may receive null.
                IListener.getText(text);
                ResortChooseDialog.this.dismiss();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResortChooseDialog.this.dismiss();
            }
        });
        // The prompts use the same strings as the placeholder labels built in the init methods.
        spinner1.setPrompt(context.getResources().getString(R.string.continent));
        spinner2.setPrompt(context.getResources().getString(R.string.country));
        spinner3.setPrompt(context.getResources().getString(R.string.province));
        // Loading the continents starts the cascade: the spinner's selection callback then loads
        // countries, and the country selection loads provinces.
        initContinent();
    }
    /**
     * 初始化洲
     */
    public void initContinent() {
        dbm = new DivingDBManager(context);
        dbm.openDatabase();
        db = dbm.getDatabase();
        continentAreaBeans.clear();
        // The placeholder goes first, at position 0, with the code "0" so the continent listener
        // treats it as no choice.
        AreaBean allAreaBean = new AreaBean();
        allAreaBean.setName(context.getResources().getString(R.string.continent));
        allAreaBean.setContinentCode("0");
        continentAreaBeans.add(allAreaBean);
        try {
            // Continents are the level-1 rows; their code becomes the parent_code used to fetch
            // countries.
            String sql = "select * from region where level = 1";
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            // The loop adds every row before the last one, and the block after it adds the last
            // row, so each row is added once; with a single row the loop body never runs. An empty
            // result throws on the first read, the catch logs it, and the list keeps only the
            // placeholder.
            while (!cursor.isLast()) {
                String code = cursor.getString(cursor.getColumnIndex("code"));
                String name = cursor.getString(cursor.getColumnIndex("name_zh"));
                AreaBean areaBean = new AreaBean();
                areaBean.setName(name);
                areaBean.setContinentCode(code);
                continentAreaBeans.add(areaBean);
                cursor.moveToNext();
            }
            String code = cursor.getString(cursor.getColumnIndex("code"));
            String name = cursor.getString(cursor.getColumnIndex("name_zh"));
            AreaBean areaBean = new AreaBean();
            areaBean.setName(name);
            areaBean.setContinentCode(code);
            continentAreaBeans.add(areaBean);
            cursor.close();
            dbm.closeDatabase();
            db.close();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        //适配器
        final ResortAreaAdapter myAdapter = new ResortAreaAdapter(context, continentAreaBeans);
        //绑定 Adapter到控件
        spinner1.setAdapter(myAdapter);
        spinner1.setOnItemSelectedListener(new SpinnerOnSelectedListener1());
    }
    /**
     * 初始化国家
     */
    public void initCountry(String parentCode) {
        dbm = new DivingDBManager(context);
        dbm.openDatabase();
        db = dbm.getDatabase();
        countryAreaBeans.clear();
        AreaBean allAreaBean = new AreaBean();
        allAreaBean.setName(context.getResources().getString(R.string.country));
        allAreaBean.setCountryCode("0");
        countryAreaBeans.add(allAreaBean);
        // With the "0" placeholder as parent no query runs, so the country spinner holds only its
        // own placeholder, and that placeholder loads no provinces.
        if (!"0".equals(parentCode)) {
            try {
                String sql = "select * from region where parent_code = "
                        + parentCode;
                Cursor cursor = db.rawQuery(sql, null);
                cursor.moveToFirst();
                while (!cursor.isLast()) {
                    String code = cursor.getString(cursor
                            .getColumnIndex("code"));
                    String name = cursor.getString(cursor
                            .getColumnIndex("name_zh"));
                    String parent_code = cursor.getString(cursor
                            .getColumnIndex("parent_code"));
                    AreaBean areaBean = new AreaBean();
                    areaBean.setName(name);
                    // Each country bean keeps its own code as countryCode and its parent
                    // continent's code as continentCode.
                    areaBean.setCountryCode(code);
                    areaBean.setContinentCode(parent_code);
                    countryAreaBeans.add(areaBean);
                    cursor.moveToNext();
                }
                String code = cursor.getString(cursor.getColumnIndex("code"));
                String name = cursor.getString(cursor.getColumnIndex("name_zh"));
                String parent_code = cursor.getString(cursor
                        .getColumnIndex("parent_code"));
                AreaBean areaBean = new AreaBean();
                areaBean.setName(name);
                areaBean.setCountryCode(code);
                areaBean.setContinentCode(parent_code);
                countryAreaBeans.add(areaBean);
                cursor.close();
                dbm.closeDatabase();
                db.close();
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        // 适配器
        final ResortAreaAdapter myAdapter = new ResortAreaAdapter(context, countryAreaBeans);
        // 绑定 Adapter到控件
        spinner2.setAdapter(myAdapter);
        // Attaching the listener here means each country selection reloads the province spinner.
        spinner2.setOnItemSelectedListener(new SpinnerOnSelectedListener2());
    }
    /**
     * 初始化省份
     */
    public void initProvince(String parentCode) {
        dbm = new DivingDBManager(context);
        dbm.openDatabase();
        db = dbm.getDatabase();
        provinceAreaBeans.clear();
        AreaBean allAreaBean = new AreaBean();
        allAreaBean.setName(context.getResources().getString(R.string.province));
        allAreaBean.setProvinceCode("0");
        provinceAreaBeans.add(allAreaBean);
        if (!"0".equals(parentCode)) {
            try {
                // This is one level below initCountry: provinces are the rows whose parent_code
                // equals the chosen country code, and each is stored with that country code as its
                // parent.
                String sql = "select * from region where parent_code = "
                        + parentCode;
                Cursor cursor = db.rawQuery(sql, null);
                cursor.moveToFirst();
                while (!cursor.isLast()) {
                    String code = cursor.getString(cursor.getColumnIndex("code"));
                    String name = cursor.getString(cursor.getColumnIndex("name_zh"));
                    String parent_code = cursor.getString(cursor.getColumnIndex("parent_code"));
                    AreaBean areaBean = new AreaBean();
                    areaBean.setName(name);
                    areaBean.setProvinceCode(code);
                    areaBean.setCountryCode(parent_code);
                    provinceAreaBeans.add(areaBean);
                    cursor.moveToNext();
                }
                String code = cursor.getString(cursor.getColumnIndex("code"));
                String name = cursor.getString(cursor.getColumnIndex("name_zh"));
                String parent_code = cursor.getString(cursor
                        .getColumnIndex("parent_code"));
                AreaBean areaBean = new AreaBean();
                areaBean.setName(name);
                areaBean.setProvinceCode(code);
                areaBean.setCountryCode(parent_code);
                provinceAreaBeans.add(areaBean);
                cursor.close();
                dbm.closeDatabase();
                db.close();
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        // 适配器
        final ResortAreaAdapter myAdapter = new ResortAreaAdapter(context, provinceAreaBeans);
        // 绑定 Adapter到控件
        spinner3.setAdapter(myAdapter);
        spinner3.setOnItemSelectedListener(new SpinnerOnSelectedListener3());
    }
    /**
     * Continent listener: records the code and name (null for the placeholder), then always
     * rebuilds the country list from the new code.
     */
    class SpinnerOnSelectedListener1 implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            continent = ((AreaBean) parent.getItemAtPosition(position))
                    .getContinentCode();
            if ("0".equals(continent)) {
                continentName = null;
            } else {
                continentName = ((AreaBean) parent.getItemAtPosition(position))
                        .getName();
            }
            initCountry(continent);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    /**
     * Country listener, built the same way, reloads provinces using the chosen country code.
     */
    class SpinnerOnSelectedListener2 implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            country = ((AreaBean) parent.getItemAtPosition(position))
                    .getCountryCode();
            if ("0".equals(country)) {
                countryName = null;
            } else {
                countryName = ((AreaBean) parent.getItemAtPosition(position))
                        .getName();
            }
            initProvince(country);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    /**
     * The province listener only records the pick, because provinces are the last level.
     */
    class SpinnerOnSelectedListener3 implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            province = ((AreaBean) parent.getItemAtPosition(position))
                    .getProvinceCode();
            if ("0".equals(province)) {
                provinceName = null;
            } else {
                provinceName = ((AreaBean) parent.getItemAtPosition(position))
                        .getName();
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    /**
     * Callback for the OK result: text is the chosen names joined by "_", or null.
     */
    public interface InputListener {
        void getText(String text);
    }
}
