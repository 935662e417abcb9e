/*
 * Lists posted communication notes, one row per RecyclerViewData entry, and opens a detail dialog
 * when a row is tapped. onBindViewHolder fills the date and time, builds a description from the
 * note's reason and comments, and sizes the row's border and margin by whether it is the last row.
 * showDialog shows a MaterialDialog with a custom layout, then copies every note field into it and
 * turns six flag strings into checkbox states.
 */
package centric.noteefied.com.centric.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.object.PostedCommNotes;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.utils.Converter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Collections;
import java.util.List;

public class CommNotesListAdapter extends RecyclerView.Adapter<CommNotesListAdapter.NavViewHolder> {

    private List<RecyclerViewData> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    public CommNotesListAdapter(Context context, List<RecyclerViewData> data){
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    class NavViewHolder extends RecyclerView.ViewHolder{

        TextView date, time, description;
        LinearLayout cardView;
        View border;

        NavViewHolder(View itemView){
            super(itemView);
            time = (TextView)itemView.findViewById(R.id.time);
            date = (TextView)itemView.findViewById(R.id.date);
            description = (TextView)itemView.findViewById(R.id.description);
            cardView = (LinearLayout)itemView.findViewById(R.id.cardView);
            border = itemView.findViewById(R.id.border);
        }
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_comm_notes, parent, false);
        NavViewHolder holder = new NavViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, int position) {
        final RecyclerViewData current = data.get(position);

        // The last row gets a 4dp border and a 56dp bottom margin; other rows get 1dp and none.
        // The else branch restores these values because a recycled holder may have shown the last
        // row before.
        if(data.size() - 1 == position){
            ViewGroup.LayoutParams params= holder.border.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = new Converter().dipToPixels(context, 4);
            setMarginParams(holder.cardView, 0, 0, 0, 56);
        }else {
            ViewGroup.LayoutParams params= holder.border.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = new Converter().dipToPixels(context, 1);
            setMarginParams(holder.cardView, 0, 0, 0, 0);
        }

        holder.date.setText(current.commNotes.getCallDate());
        holder.time.setText(current.commNotes.getCallTime());

        // Exactly one of these two checks matches. With comments, the description is the reason, a
        // line break, then the comments: reason "Fall" and comments "No injury" give "Fall\nNo
        // injury". With empty comments, it is the reason alone.
        if(current.commNotes.getComments().length() > 0)
            holder.description.setText(current.commNotes.getReason() + "\n" + current.commNotes.getComments());

        if(current.commNotes.getComments().length() == 0)
            holder.description.setText(current.commNotes.getReason());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The note is looked up by the current adapter position at tap time, so the dialog
                // shows the note that the row displays now.
                PostedCommNotes postedCommNotes = data.get(holder.getAdapterPosition()).commNotes;
                showDialog(postedCommNotes);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private void showDialog(PostedCommNotes postedCommNotes){
        // The dialog is shown before its fields are filled. getCustomView returns the inflated
        // dialog_comm_notes_display layout, and every lookup below runs on that view. The "Close"
        // button only dismisses the dialog.
        View customView = new MaterialDialog.Builder(context)
                .title("Details")
                .customView(R.layout.dialog_comm_notes_display, true)
                .positiveText("Close")
                .positiveColorRes(R.color.colorAccent)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show()
                .getCustomView();
        // checkBox and values are parallel arrays: index i pairs one reason checkbox with the
        // matching flag from the note, in the same order for all six reasons.
        CheckBox[] checkBox = new CheckBox[6];
        String[] values = new String[6];
        EditText reason;
        TextView physician, discipline, caller, phone, date, time, comments;

        reason   = (EditText)customView.findViewById(R.id.etReason);
        physician = (TextView)customView.findViewById(R.id.tvPhysicianContent);
        discipline = (TextView)customView.findViewById(R.id.tvDisciplineContent);
        caller     = (TextView)customView.findViewById(R.id.tvCallerContent);
        phone      = (TextView)customView.findViewById(R.id.tvPhoneContent);
        date       = (TextView)customView.findViewById(R.id.tvCallDateContent);
        time       = (TextView)customView.findViewById(R.id.tvCallTimeContent);
        comments   = (TextView)customView.findViewById(R.id.tvCommentsContent);

        checkBox[0] = (CheckBox)customView.findViewById(R.id.cbisreasonChangePhys);
        checkBox[1] = (CheckBox)customView.findViewById(R.id.cbisreasonComplaint);
        checkBox[2] = (CheckBox)customView.findViewById(R.id.cbisreasonFallIncident);
        checkBox[3] = (CheckBox)customView.findViewById(R.id.cbisreasonInfectionControl);
        checkBox[4] = (CheckBox)customView.findViewById(R.id.cbisreasonMissedVisit);
        checkBox[5] = (CheckBox)customView.findViewById(R.id.cbisreasonOthers);

        values[0] = postedCommNotes.getIsreasonChangePhys();
        values[1] = postedCommNotes.getIsreasonComplaint();
        values[2] = postedCommNotes.getIsreasonFallIncident();
        values[3] = postedCommNotes.getIsreasonInfectionControl();
        values[4] = postedCommNotes.getIsreasonMissedVisit();
        values[5] = postedCommNotes.getIsreasonOthers();

        // Only the string "1" checks a box; any other value leaves the box as the freshly inflated
        // layout set it. Each values[i] must be non-null, since equals is called on it.
        for(int i = 0; i < checkBox.length; i++){
            if(values[i].equals("1"))
                checkBox[i].setChecked(true);
        }

        physician.setText(postedCommNotes.getPhysician());
        discipline.setText(postedCommNotes.getDiscipline());
        caller.setText(postedCommNotes.getCallerName());
        phone.setText(postedCommNotes.getPhoneNumber());
        date.setText(postedCommNotes.getCallDate());
        time.setText(postedCommNotes.getCallTime());
        comments.setText(postedCommNotes.getComments());
        // The reason goes into an EditText; this method does not read back anything typed there.
        reason.setText(postedCommNotes.getReason());
    }

    /**
     * Margins are given in dp and each is converted to pixels with Converter.dipToPixels. The view
     * must have MarginLayoutParams.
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
