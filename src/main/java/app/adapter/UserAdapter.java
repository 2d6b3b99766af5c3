/*
 * Lists users with username, name and an admin badge, and forwards row taps with the user and
 * position to the UserListener. The badge is shown only when getIsAdmin equals "1", filled with
 * the primary color and with white text; for any other value it is hidden. applyTint recolors the
 * badge's existing background drawable in place.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.User;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {

    private List<User> items;
    private UserListener listener;
    private Context context;

    public UserAdapter(Context context, List<User> items, UserListener listener){
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public UserAdapter.UserViewHolder onCreateViewHolder(@NonNull ViewGroup v, int i) {
        View view = LayoutInflater.from(v.getContext()).inflate(R.layout.a_user,v,false);
        return new UserViewHolder(view);
    }

    /**
     * Only a ShapeDrawable (through its Paint) or a GradientDrawable is recolored; any other
     * background type, or null, is left unchanged.
     */
    private void applyTint(Drawable drawable, int colorValue){
        if (drawable instanceof ShapeDrawable) {
            ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;
            Paint paint = shapeDrawable.getPaint();
            paint.setColor(colorValue);
        }else if (drawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            gradientDrawable.setColor(colorValue);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull UserAdapter.UserViewHolder holder, int position) {
        User user = items.get(position);
        holder.usernameText.setText(user.getUsername());
        holder.nameText.setText(user.getName());

        // The badge is first reset to grey with dark text and made visible, so a holder reused
        // from an admin row starts from neutral before the check.
        applyTint(holder.adminText.getBackground(), ContextCompat.getColor(context,R.color.grey_400));
        holder.adminText.setTextColor(ContextCompat.getColor(context, R.color.font_black_primary));
        holder.adminText.setVisibility(View.VISIBLE);
        // Admin rows retint the same background drawable in primary; all other rows hide the
        // badge.
        if(user.getIsAdmin().equals("1")){
            applyTint(holder.adminText.getBackground(), ContextCompat.getColor(context,R.color.colorPrimary));
            holder.adminText.setTextColor(ContextCompat.getColor(context, R.color.pure_white));
        }else {
            holder.adminText.setVisibility(View.GONE);
        }
        // The lambda captures this bind's user and position.
        holder.container.setOnClickListener(v-> handleItemClick(user,position,v));
    }

    private void handleItemClick(User user,int position, View view){
        listener.onUserClick(user,position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder{
        ConstraintLayout container;
        TextView usernameText;
        TextView nameText;
        TextView adminText;

        public UserViewHolder(View itemView){
            super(itemView);
            container = itemView.findViewById(R.id.clDataContainer);
            usernameText = itemView.findViewById(R.id.tvUsername);
            nameText = itemView.findViewById(R.id.tvNamaUser);
            adminText = itemView.findViewById(R.id.tvIsAdmin);
        }
    }

    public interface UserListener{
        void onUserClick(User user, int position);
    }
}
