/*
 * Lists language Options by name, with a flag drawable picked from the option's id and a check
 * icon shown only for options whose selected flag is set. Tapping a row reports the Option and its
 * position to the LanguageSelectionListener. Unlike a refresh-on-tap adapter, this class never
 * notifies RecyclerView itself. After changing which option is selected, the caller has to trigger
 * a redraw for the check icon to move. The list passed to the constructor is held by reference and
 * read on every bind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Option;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    /**
     * Read by position on every bind; its size is the row count.
     */
    List<Option> languages;
    Context context;
    LanguageSelectionListener listener;

    public LanguageAdapter(Context context, List<Option> languages, LanguageSelectionListener listener) {
        this.context = context;
        this.languages = languages;
        this.listener = listener;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_bahasa, parent, false);
        return new LanguageViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        final Option language = languages.get(position);
        holder.languageText.setText(language.getName());
        // contentEquals matches exactly and is case-sensitive, so only "id", "en", "ja" and "zh"
        // pick a flag. Any other id, including "EN", leaves the text view's compound drawable as
        // it was.
        if (language.getId().contentEquals("id")) holder.languageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.indonesia, 0, 0, 0);
        else if (language.getId().contentEquals("en")) holder.languageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.english, 0, 0, 0);
        else if (language.getId().contentEquals("ja")) holder.languageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.japan, 0, 0, 0);
        else if (language.getId().contentEquals("zh")) holder.languageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.china, 0, 0, 0);
        // GONE rather than INVISIBLE, so an unselected row reserves no space for the icon. The
        // visibility is set on every bind, so recycled rows never keep a stale check.
        holder.selectedIcon.setVisibility(language.isSelected() ? View.VISIBLE : View.GONE);


        //Set click listener
        holder.container.setOnClickListener(view -> onLanguageClicked(language, position, view));
    }

    /**
     * Only forwards the tap; selection state and redraws are left to the listener.
     */
    private void onLanguageClicked(Option language, int position, View view) {
        listener.onLanguageSelected(language, position);
    }

    public interface LanguageSelectionListener {
        void onLanguageSelected(Option language, int position);
    }

    public static class LanguageViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView selectedIcon;
        MaterialTextView languageText;

        public LanguageViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.llDataContainer);
            languageText = view.findViewById(R.id.tvBahasa);
            selectedIcon = view.findViewById(R.id.imgSelected);
        }
    }
}
