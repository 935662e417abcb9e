/*
 * Shows inbox messages as cards and passes a tapped message to the owning InboxFragment. Each bind
 * shows the sender, the HTML subject and body, and the send date cut to the day. Unread messages,
 * those with an empty opened date, get bold text, a white background and 4dp elevation. Read
 * messages get normal text, a darker background and no elevation.
 */
package centric.noteefied.com.centric.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.fragment.InboxFragment;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.utils.Converter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InboxListAdapter extends RecyclerView.Adapter<InboxListAdapter.NavViewHolder> {
    private List<RecyclerViewData> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Fragment fragment;
    private Context context;

    /**
     * Row background colors, resolved once in the constructor rather than on every bind.
     */
    private int white, darkenedWhite;

    /**
     * fragment must be an InboxFragment, since the click listener casts it.
     */
    public InboxListAdapter(Context context, List<RecyclerViewData> data, Fragment fragment){
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.fragment = fragment;
        this.context = context;

        white = context.getResources().getColor(R.color.white);
        darkenedWhite = context.getResources().getColor(R.color.backgroundWhite);
    }

    class NavViewHolder extends RecyclerView.ViewHolder{

        TextView senderName, dateSent, messageSubject, messageContent;

        CardView cardView;

        NavViewHolder(View itemView){
            super(itemView);
            senderName     = (TextView)itemView.findViewById(R.id.senderName);
            dateSent       = (TextView)itemView.findViewById(R.id.dateSent);
            messageSubject = (TextView)itemView.findViewById(R.id.messageSubject);
            messageContent = (TextView)itemView.findViewById(R.id.messageContent);
            cardView       = (CardView)itemView.findViewById(R.id.cardView);
        }

    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_inbox, parent, false);
        NavViewHolder holder = new NavViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, int position) {
        final RecyclerViewData current = data.get(position);

        holder.senderName.setText(current.inbox.getFromUser());
        // The subject and body arrive as HTML and are shown with their markup applied.
        holder.messageSubject.setText(Html.fromHtml(current.inbox.getSubject()));
        holder.messageContent.setText(Html.fromHtml(current.inbox.getMessageText()));

        // Parses the send date and shows only the day. For example, "03/14/2019 10:05:00 AM"
        // becomes "03/14/2019". The server's AM/PM markers are English whatever the device's
        // language. On a parse failure the date text is cleared.
        SimpleDateFormat iso8601Format = new SimpleDateFormat(
                "MM/dd/yyyy HH:mm:ss aa", Locale.US);
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "MM/dd/yyyy", Locale.getDefault());

        Date date;
        String dateEntry;

        try {
            date = iso8601Format.parse(current.inbox.getSendDate());
            dateEntry = dateFormat.format(date);

            holder.dateSent.setText(dateEntry);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.dateSent.setText("");
        }

        // The last card gets a 56dp bottom margin and the others none; the else branch resets the
        // margin on recycled holders.
        if(data.size() - 1 == position){
            setMarginParams(holder.cardView, 0, 0, 0, 56);
        }else {
            setMarginParams(holder.cardView, 0, 0, 0, 0);
        }

        // An empty opened date marks the message unread. Both branches set every typeface, color
        // and elevation, so a recycled card never keeps the previous message's styling.
        if(current.inbox.getOpenedDate().equalsIgnoreCase("")) {
            holder.senderName.setTypeface(null, Typeface.BOLD);
            holder.dateSent.setTypeface(null, Typeface.BOLD);
            holder.messageSubject.setTypeface(null, Typeface.BOLD);
            holder.messageContent.setTypeface(null, Typeface.BOLD);
            holder.cardView.setBackgroundColor(white);
            holder.cardView.setCardElevation(new Converter().dipToPixels(context, 4));
        }else{
            holder.senderName.setTypeface(null, Typeface.NORMAL);
            holder.dateSent.setTypeface(null, Typeface.NORMAL);
            holder.messageSubject.setTypeface(null, Typeface.NORMAL);
            holder.messageContent.setTypeface(null, Typeface.NORMAL);
            holder.cardView.setBackgroundColor(darkenedWhite);
            holder.cardView.setCardElevation(new Converter().dipToPixels(context, 0));
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the holder has no adapter position, such as after its item
                // was removed but before the next layout; otherwise it opens the message at the
                // current position.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    ((InboxFragment)fragment).executeOpenMessage(data.get(holder.getAdapterPosition()).inbox);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Margins are given in dp and each is converted to pixels with Converter.dipToPixels. The
     * card's layout params must be MarginLayoutParams.
     */
    private void setMarginParams(View view, int left, int top, int right,int bottom){
        ViewGroup.MarginLayoutParams marginLayoutParams =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginLayoutParams.setMargins(
                new Converter().dipToPixels(context, left),
                new Converter().dipToPixels(context, top),
                new Converter().dipToPixels(context, right),
                new Converter().dipToPixels(context, bottom));
        view.setLayoutParams(marginLayoutParams);
    }

}
