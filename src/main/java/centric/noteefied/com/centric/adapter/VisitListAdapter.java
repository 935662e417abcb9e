/*
 * Binds visits to row_visit rows, each showing a patient name and a start-to-end time range. A
 * click checks the visit's patient ID against the static DashboardActivity.patients list. With a
 * match, the click opens PatientInfoActivity for the visit; with no match, it shows a dialog
 * saying the patient is discharged. The list is read at click time, so its contents at that moment
 * decide the outcome, not its contents when the row was bound.
 */
package centric.noteefied.com.centric.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.activity.DashboardActivity;
import centric.noteefied.com.centric.activity.PatientInfoActivity;
import centric.noteefied.com.centric.object.RecyclerViewData;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Collections;
import java.util.List;

public class VisitListAdapter extends RecyclerView.Adapter<VisitListAdapter.NavViewHolder> {

    public static int intent;
    private LayoutInflater inflater;
    private List<RecyclerViewData> data = Collections.emptyList();
    private Context context;

    public VisitListAdapter(Context context, List<RecyclerViewData> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_visit, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, int position) {
        final RecyclerViewData current = data.get(position);
        holder.patientName.setText(current.patientName);
        // The two times are joined with " - ", so a start of 9:00 and an end of 10:00 show as
        // "9:00 - 10:00".
        holder.visitTime.setText(current.startTime + " - " + current.endTime);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag stays true, meaning no patient matched, unless the loop finds a match.
                // With an empty patients list it stays true and the dialog is shown.
                boolean dialog = true;

                for (int i = 0; i < DashboardActivity.patients.size(); i++) {

                    System.out.println(DashboardActivity.patients.get(i).getID() + " - " + data.get(holder.getAdapterPosition()).visit.getPatientId());

                    // IDs are compared ignoring case, and the loop stops at the first match, so
                    // duplicate IDs in the list make no difference.
                    if (DashboardActivity.patients.get(i).getID().equalsIgnoreCase(data.get(holder.getAdapterPosition()).visit.getPatientId())) {
                        dialog = false;
                        break;
                    }
                }

                // With no match, only the dialog appears and no activity is started. Its single
                // Close button just dismisses it.
                if (dialog) {

                    new MaterialDialog.Builder(context)
                            .title("Patient is discharged")
                            .content("Unable to get Patient Info")
                            .negativeText("Close")
                            .negativeColorRes(R.color.colorAccent)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();

                } else {
                    // The extras tell PatientInfoActivity that the visit did not come from the
                    // patient list. They also pass the visit object at the row's current position.
                    Intent intent = new Intent(context, PatientInfoActivity.class);
                    intent.putExtra("isFromPatientList", false);
                    intent.putExtra("visit", data.get(holder.getAdapterPosition()).visit);
                    // Logs the visit's viewable flag under the tag visitVerify before the activity
                    // starts.
                    Log.d("visitVerify",data.get(holder.getAdapterPosition()).visit.getIsViewable());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class NavViewHolder extends RecyclerView.ViewHolder {

        TextView patientName;
        TextView visitTime;
        CardView cardView;

        NavViewHolder(View itemView) {
            super(itemView);
            patientName = (TextView) itemView.findViewById(R.id.patientName);
            visitTime = (TextView) itemView.findViewById(R.id.visitTime);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
        }
    }
}
