/*
 * Binds a list of Message2 to rows of the message_item layout, filling each row's text and time
 * views from the message at its position; setItems swaps in a new list and redraws every row.
 */
package common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.R;

/** Shows each message's text and time. */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {
    /**
     * Starts empty, so getItemCount is 0 before setItems; the list must never be null.
     */
    private List<Message2> items = new ArrayList<>();

    public void setItems(List<Message2> items) {
        // Keeps the caller's list itself, so later changes to it show only after another notify.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Message2 message = items.get(position);
        holder.text.setText(message.getText());
        holder.time.setText(message.getTime());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;
        final TextView time;

        Holder(View view) {
            super(view);
            text = view.findViewById(R.id.messageText);
            time = view.findViewById(R.id.messageTime);
        }
    }
}
