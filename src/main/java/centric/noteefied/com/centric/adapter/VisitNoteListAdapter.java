/*
 * Binds patient visit notes to row_visit_note rows, each showing the visit date plus either the
 * note's label and creator or a "No Visit Note" placeholder when the note ID is "0". Rows size
 * their border and margins by whether they are last, and both are reset on every bind because
 * holders are recycled. A click opens VisitNoteActivity with the note and with IDs read from the
 * hosting VisitNoteListActivity. The adapter's context must therefore be that activity.
 */
package centric.noteefied.com.centric.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.activity.VisitNoteActivity;
import centric.noteefied.com.centric.activity.VisitNoteListActivity;
import centric.noteefied.com.centric.object.PatientVisitNote;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.utils.Converter;
import centric.noteefied.com.centric.utils.Msg;

import java.util.Collections;
import java.util.List;

public class VisitNoteListAdapter extends RecyclerView.Adapter<VisitNoteListAdapter.NavViewHolder> {
    private LayoutInflater inflater;
    private List<RecyclerViewData> data = Collections.emptyList();
    private Context context;

    public VisitNoteListAdapter(Context context, List<RecyclerViewData> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_visit_note, parent, false);
        return new NavViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final NavViewHolder holder, final int position) {
        final RecyclerViewData current = data.get(position);

        // Prints each bound position to standard output, which traces the order in which rows are
        // bound.
        System.out.println(position);

        // The final row gets a 4 dp border and a 56 dp bottom margin, and other rows get 1 dp and
        // 0. Setting both in each branch clears what a recycled holder kept from its last binding.
        if(data.size()-1 == position){
            ViewGroup.LayoutParams layoutParams = holder.border.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = new Converter().dipToPixels(context, 4);
            setMarginParams(holder.cardView, 0, 0, 0, 56);
        }else {
            ViewGroup.LayoutParams layoutParams = holder.border.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = new Converter().dipToPixels(context, 1);
            setMarginParams(holder.cardView, 0, 0, 0, 0);
        }

        // The date text ends in " - " as a separator before the note type.
        String date = current.patientVisitNote.getVisitDate()+" - ";
        holder.date.setText(date);

        // A note ID of "0" marks a row with no note, so the creator line is hidden and the type
        // shows "No Visit Note". The else branch makes the creator line visible again because a
        // recycled holder may have had it hidden.
        if(current.patientVisitNote.getVisitNoteId().equalsIgnoreCase("0")){
            holder.disciplineId.setVisibility(View.GONE);
            holder.noteType.setText("No Visit Note");
        }else {
            String createdBy = "Created by "+current.patientVisitNote.getUserId();
            String noteLabel = " - "+current.patientVisitNote.getNoteLabel();
            holder.disciplineId.setVisibility(View.VISIBLE);
            // substring(3) removes the three characters of the " - " just prefixed, so the view
            // shows the label alone. For example, "Nursing" becomes " - Nursing" and then
            // "Nursing". A null label shows as "null".
            holder.noteType.setText(noteLabel.substring(3));
            holder.disciplineId.setText(createdBy);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PatientVisitNote visitNote = data.get(holder.getAdapterPosition()).patientVisitNote;
                Intent intent = new Intent(context,VisitNoteActivity.class);
                intent.putExtra("visitNote", visitNote);
                // For note ID "0", or any ID that parses to zero such as "00", userId comes from
                // the list activity's "userID" preference; otherwise it is the note's forUser. The
                // "0" test runs first, so parseInt is reached only for other IDs. A non-numeric ID
                // throws NumberFormatException there.
                intent.putExtra("userId", (visitNote.getVisitNoteId().equalsIgnoreCase("0") || Integer.parseInt(visitNote.getVisitNoteId()) == 0)?((VisitNoteListActivity)context).prefs.getString("userID"):visitNote.getForUser());
                Msg.Print("For User: "+visitNote.getForUser());
                intent.putExtra("forUser", visitNote.getForUser());
                intent.putExtra("agencyId", ((VisitNoteListActivity)context).agencyId);
                intent.putExtra("patientId", ((VisitNoteListActivity)context).patientId);
                // isFromList is passed as the string "true", not as a boolean extra.
                intent.putExtra("isFromList", "true");

                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class NavViewHolder extends RecyclerView.ViewHolder {

        TextView noteType;
        TextView disciplineId;
        TextView date;
        LinearLayout cardView;
        View border;

        NavViewHolder(View itemView) {
            super(itemView);
            noteType = (TextView) itemView.findViewById(R.id.noteType);
            disciplineId = (TextView) itemView.findViewById(R.id.disciplineId);
            date = (TextView) itemView.findViewById(R.id.date);
            cardView = (LinearLayout) itemView.findViewById(R.id.cardView);
            border = (View)itemView.findViewById(R.id.border);
        }
    }

    private void setMarginParams(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginParams.setMargins(new Converter().dipToPixels(context, left), new Converter().dipToPixels(context, top), new Converter().dipToPixels(context, right), new Converter().dipToPixels(context, bottom));
        view.setLayoutParams(marginParams);
    }
}
