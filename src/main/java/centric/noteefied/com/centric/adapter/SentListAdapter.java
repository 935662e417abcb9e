/*
 * Binds message entries to row_inbox rows, each showing the recipient, the HTML-rendered subject
 * and text, and the send date reformatted as MM/dd/yyyy. onBindViewHolder fills the row, gives the
 * final row extra bottom margin, and sets a click that opens MessageActivity with the row's
 * Message. The click then runs the openMessage task in the background when Check reports a
 * network. That task reads the user token from the static InboxFragment.prefs, so those prefs have
 * to be set before a row is clicked.
 */
package centric.noteefied.com.centric.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.activity.MessageActivity;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.connectivity.webservice.MessageService;
import centric.noteefied.com.centric.fragment.InboxFragment;
import centric.noteefied.com.centric.object.Message;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.utils.Converter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SentListAdapter extends RecyclerView.Adapter<SentListAdapter.NavViewHolder> {
    private LayoutInflater inflater;
    private List<RecyclerViewData> data = Collections.emptyList();
    private Context context;

    public SentListAdapter(Context context, List<RecyclerViewData> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_inbox, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, int position) {
        final RecyclerViewData current = data.get(position);
        // The senderName view is filled from getToUser, so in these rows it shows the recipient
        // value.
        holder.senderName.setText(current.inbox.getToUser());
        // Html.fromHtml parses the markup in the subject and the message text. Tags render as
        // formatting and entities are decoded instead of showing literally.
        holder.messageSubject.setText(Html.fromHtml(current.inbox.getSubject()));
        holder.messageContent.setText(Html.fromHtml(current.inbox.getMessageText()));

        // Initiate Simple Date Format
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        SimpleDateFormat outFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

        // Parse the send date and show it as MM/dd/yyyy
        try {
            // The send date must match the input pattern down to milliseconds. On a ParseException
            // the date view is cleared for this row.
            Date date = format.parse(current.inbox.getSendDate());
            String dateString = outFormat.format(date);
            holder.dateSent.setText(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.dateSent.setText("");
        }

        // Only the final row gets a 56 dp bottom margin. The else branch resets it to 0 because a
        // recycled holder keeps the margin from its previous binding.
        if(data.size()-1 == position){
            setMarginParams(holder.cardView, 0, 0, 0, 56);
        }else {
            setMarginParams(holder.cardView, 0, 0, 0, 0);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The message screen starts before the network call and does not wait for it. It
                // also starts when no network is available.
                Intent intent = new Intent(context,MessageActivity.class);
                intent.putExtra("content",data.get(holder.getAdapterPosition()).inbox);
                context.startActivity(intent);

                // Without a network the open call is skipped, and nothing here retries it later.
                if (Check.isNetworkAvailable(context)) {
                    // A new task is made on each click because an AsyncTask instance can be
                    // executed only once.
                    new openMessage().execute(data.get(holder.getAdapterPosition()).inbox);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class NavViewHolder extends RecyclerView.ViewHolder {

        TextView senderName;
        TextView messageSubject;
        TextView messageContent;
        TextView dateSent;
        CardView cardView;

        NavViewHolder(View itemView) {
            super(itemView);
            senderName = (TextView) itemView.findViewById(R.id.senderName);
            dateSent = (TextView) itemView.findViewById(R.id.dateSent);
            messageSubject= (TextView) itemView.findViewById(R.id.messageSubject);
            messageContent = (TextView) itemView.findViewById(R.id.messageContent);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
        }
    }

    private void setMarginParams(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginParams.setMargins(new Converter().dipToPixels(context, left), new Converter().dipToPixels(context, top), new Converter().dipToPixels(context, right), new Converter().dipToPixels(context, bottom));
        view.setLayoutParams(marginParams);
    }

    /**
     * Runs MessageService.openMessage off the main thread. Its Boolean result is false when the
     * service returns null and true otherwise.
     */
    private class openMessage extends AsyncTask<Message, Void, Boolean> {

        private Message message;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Message... params) {
            // Only the first argument is used. The token comes from the static
            // InboxFragment.prefs, and the context comes from the adapter.
            if (MessageService.openMessage(params[0],InboxFragment.prefs.getString("userToken"),context) == null) {
                return false;
            }
            message = params[0];
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // A failure is only printed to standard output. The row and the list are not changed.
            if (!success) {
                System.out.println("Error connecting to the server");
            }
        }

    }
}
