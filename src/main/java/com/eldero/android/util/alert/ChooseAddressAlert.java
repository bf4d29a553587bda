package com.eldero.android.util.alert;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.eldero.android.base.column.ColumnContract;
import com.eldero.android.base.column.ColumnEntity;
import com.eldero.android.base.column.ColumnModel;
import com.fenghj.android.utilslibrary.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a city and one of its counties from the app's sites (the site tree under SP "sitePid", as
 * cached, else as the backend gives it) and answers "city:county".
 */
public class ChooseAddressAlert {
    public interface OnChooseListener {
        void onChoose(String area);
    }

    private final AlertDialog dialog;
    private final List<String> cities = new ArrayList<>();
    private final List<String[]> counties = new ArrayList<>();

    public ChooseAddressAlert(Context context, OnChooseListener listener) {
        ColumnModel model = new ColumnModel();
        String sitePid = SPUtils.init().getString("sitePid", "");
        NumberPicker cityPicker = new NumberPicker(context);
        NumberPicker countyPicker = new NumberPicker(context);
        LinearLayout layout = new LinearLayout(context);
        layout.addView(cityPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(countyPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (!load(model, sitePid, cityPicker, countyPicker)) {
            // Nothing cached yet (the home page caches the sites): ask the backend for them.
            model.requestCates(sitePid, new ColumnContract.RequestDataCallback() {
                @Override
                public void requestSuccessed(List<ColumnEntity.ResourceEntity> list) {
                    load(model, sitePid, cityPicker, countyPicker);
                }

                @Override
                public void requestFailed(String msg) {
                }
            });
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle("选择地区")
                .setView(layout)
                .setNegativeButton("取消", (d, which) -> d.dismiss())
                .setPositiveButton("确定", (d, which) -> {
                    if (!cities.isEmpty()) {
                        int city = cityPicker.getValue();
                        listener.onChoose(cities.get(city) + ":" + counties.get(city)[countyPicker.getValue()]);
                    }
                })
                .create();
    }

    /** Fills the pickers with the cached cities under sitePid and their counties; false if none. */
    private boolean load(ColumnModel model, String sitePid, NumberPicker cityPicker, NumberPicker countyPicker) {
        List<ColumnEntity.ResourceEntity> cityColumns = model.getColumnList(sitePid);
        if (cityColumns != null) {
            for (ColumnEntity.ResourceEntity city : cityColumns) {
                List<ColumnEntity.ResourceEntity> children = model.getColumnList(city.getResourceId());
                if (children != null && !children.isEmpty()) {
                    String[] names = new String[children.size()];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = children.get(i).getResourceName();
                    }
                    cities.add(city.getResourceName());
                    counties.add(names);
                }
            }
        }
        if (cities.isEmpty()) {
            return false;
        }
        cityPicker.setMinValue(0);
        cityPicker.setMaxValue(cities.size() - 1);
        cityPicker.setDisplayedValues(cities.toArray(new String[0]));
        showCounties(countyPicker, 0);
        cityPicker.setOnValueChangedListener((picker, oldVal, newVal) -> showCounties(countyPicker, newVal));
        return true;
    }

    private void showCounties(NumberPicker picker, int city) {
        String[] names = counties.get(city);
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(0);
    }

    public void show() {
        dialog.show();
    }
}
