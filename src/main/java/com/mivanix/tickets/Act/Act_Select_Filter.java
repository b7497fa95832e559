/*
 * Finds the filter definition of the category named by ext_catid and builds one text field per
 * filter, prefilled from the incoming selection ext_f_selected. On OK it merges the typed values
 * back into that selection and returns it. The items list and the inputs list are parallel by
 * index, which confirm() relies on.
 */
package com.mivanix.tickets.Act;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.R;
import com.mivanix.tickets.database.CategoryDatabase;
import com.mivanix.tickets.models.Category;
import com.mivanix.tickets.models.FilterItem;
import com.mivanix.tickets.prefs.AppPrefs;
import com.mr2app.multilan.Translator;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter picker: a field for each filter of the category. It returns the selection with the typed values as
 * "meta_filter" and the category's fields as "ext_result_field".
 */
public class Act_Select_Filter extends AppCompatActivity {
    String fields = "[]";
    List<FilterItem> items;
    List<EditText> inputs = new ArrayList<>();
    JSONObject selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_filter);
        new Translator(this, new AppPrefs(this).getInt("pref_language", 1)).applyTo(getWindow().getDecorView().getRootView());
        CategoryDatabase db = new CategoryDatabase(this);
        db.open();
        // Every category is scanned and the last one whose id matches ext_catid wins; with no
        // match fields stays "[]" and no inputs are built.
        for (Category category : db.query(""))
            if (String.valueOf(category.getId()).equals(getIntent().getStringExtra("ext_catid")))
                fields = category.filters;
        db.close();
        try {
            // A missing or malformed extra leaves an empty selection, so the fields start blank.
            selected = new JSONObject(getIntent().getStringExtra("ext_f_selected"));
        } catch (Exception e) {
            selected = new JSONObject();
        }

        LinearLayout container = findViewById(R.id.select_filter_fields);
        items = FilterItem.getFilterItems(fields);
        for (FilterItem item : items) {
            EditText input = new EditText(this);
            input.setHint(item.getLabel());
            input.setText(selected.optString(item.getKey()));
            container.addView(input);
            inputs.add(input);
        }
        findViewById(R.id.select_filter_btn_ok).setOnClickListener(v -> confirm());
    }

    /**
     * Keys the form does not show pass through untouched, and an emptied field drops its key. For
     * example, {"a":"1","z":"9"} with a cleared and b set to 5 gives {"z":"9","b":"5"}.
     */
    void confirm() {
        try {
            for (int i = 0; i < items.size(); i++) {
                String value = inputs.get(i).getText().toString().trim();
                if (value.isEmpty())
                    selected.remove(items.get(i).getKey());
                else
                    selected.put(items.get(i).getKey(), value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK, new Intent().putExtra("meta_filter", selected.toString()).putExtra("ext_result_field", fields));
        finish();
    }
}
