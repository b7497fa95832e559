/*
 * On creation it lays out the blog screen, translates its views in the stored language (1 when
 * none is set) and GETs the posts for the intent's "cat_id". The answer, a JSON array, fills a
 * plain list with each post's title, and a tap starts Act_ShowContent with that post's title and
 * content. Bad JSON and network failures both show a connection-error toast.
 */
package com.mivanix.tickets.blog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.Act.Act_ShowContent;
import com.mivanix.tickets.R;
import com.mivanix.tickets.api.ApiRequest;
import com.mivanix.tickets.api.ApiUrls;
import com.mivanix.tickets.prefs.AppPrefs;
import com.mr2app.multilan.Translator;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The blog of the "cat_id" category: its posts from the server; a post opens as a content page.
 */
public class ActFilter extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_blog);
        new Translator(this, new AppPrefs(this).getInt("pref_language", 1)).applyTo(getWindow().getDecorView().getRootView());
        final ListView list = findViewById(R.id.blog_lstview);
        // A missing "cat_id" extra is null, which encode sends as an empty value, giving
        // "api/blog?cat_id=".
        ApiRequest request = new ApiRequest(this, ApiUrls.blogUrl(getIntent().getStringExtra("cat_id")), false);
        request.callback = new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(String response, int code) {
                try {
                    final JSONArray posts = new JSONArray(response);
                    List<String> titles = new ArrayList<>();
                    for (int i = 0; i < posts.length(); i++)
                        titles.add(posts.getJSONObject(i).getString("title"));
                    list.setAdapter(new ArrayAdapter<>(ActFilter.this, android.R.layout.simple_list_item_1, titles));
                    // The post is looked up again by list position, which matches the array index
                    // because titles were added in array order.
                    list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(ActFilter.this, Act_ShowContent.class)
                            .putExtra(Act_ShowContent.EXTRA_TITLE, posts.optJSONObject(position).optString("title"))
                            .putExtra(Act_ShowContent.EXTRA_PREFIX, posts.optJSONObject(position).optString("content"))));
                    // The empty-list notice shows only for an empty array; a failure leaves it as
                    // the layout set it.
                    findViewById(R.id.blog_txtalarm).setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    onFailure(e, code);
                }
            }

            @Override
            public void onFailure(Exception e, int code) {
                Toast.makeText(ActFilter.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
            }
        };
        request.execute();
    }
}
