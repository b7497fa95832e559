/*
 * Shows categories as rows of the given layout, each with the category's name and an arrow glyph
 * whose visibility follows the public showArrow flag at bind time. The nested ViewHolder sets both
 * fonts and the arrow's text once, when it is created, so binding only sets the name and the
 * visibility.
 */
package com.mivanix.tickets.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.models.Category;
import com.mivanix.tickets.prefs.AppPrefs;

import java.util.List;

/** Category rows: the name and, when showArrow, an arrow. */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    /**
     * Read on each bind, so a change affects only rows bound afterwards, for example after
     * notifyDataSetChanged.
     */
    public boolean showArrow = true;
    private final int layoutRes;
    private final List<Category> categories;

    /**
     * The context is not kept; the list is held by reference, so changes to it show only after the
     * adapter is notified.
     */
    public CategoryAdapter(Context context, int layoutRes, List<Category> categories) {
        this.layoutRes = layoutRes;
        this.categories = categories;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.create(parent, layoutRes);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(categories.get(position).getName(), showArrow);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /** A name row of cell_adp_cats, shared with StateAdapter. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, arrow;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.cell_cats_txt_name);
            arrow = view.findViewById(R.id.cell_cats_txt_arrow);
            name.setTypeface(AppPrefs.getFont(view.getContext()));
            // The arrow is a glyph of the Font Awesome font in the assets, so its text is a
            // character of that font, not an image; the font is loaded again for each new holder.
            arrow.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "font/fontawesome-webfont.ttf"));
            arrow.setText(R.string.font_awesome_back);
        }

        static ViewHolder create(ViewGroup parent, int layoutRes) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
        }

        void bind(String text, boolean showArrow) {
            name.setText(text);
            // GONE rather than INVISIBLE, so a hidden arrow takes no room in the layout.
            arrow.setVisibility(showArrow ? View.VISIBLE : View.GONE);
        }
    }
}
