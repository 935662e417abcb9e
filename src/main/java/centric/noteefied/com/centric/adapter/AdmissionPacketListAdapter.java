/*
 * Shows admission packets as a list of rows, one per RecyclerViewData entry, and opens a packet's
 * detail screen when a row is tapped. Each row's date and name are cut from the packet title. The
 * last row gets a thicker bottom border and extra bottom margin. The hosting Context must be an
 * AdmissionPacketsListActivity, whose user, agency and patient ids are sent along with the chosen
 * packet.
 */
package centric.noteefied.com.centric.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.activity.AdmissionPacketsActivity;
import centric.noteefied.com.centric.activity.AdmissionPacketsListActivity;
import centric.noteefied.com.centric.object.AdmissionPacket;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.utils.Converter;

import java.util.Collections;
import java.util.List;

public class AdmissionPacketListAdapter extends RecyclerView.Adapter<AdmissionPacketListAdapter.NavViewHolder> {

    /**
     * Holds the caller's list itself rather than a copy; getItemCount and every bind read it
     * directly.
     */
    private List<RecyclerViewData> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    public AdmissionPacketListAdapter(Context context, List<RecyclerViewData> data){
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    class NavViewHolder extends RecyclerView.ViewHolder{

        TextView noteType;
        TextView date;
        LinearLayout cardView;
        View border;

        NavViewHolder(View itemView){
            super(itemView);
            noteType = (TextView)itemView.findViewById(R.id.noteType);
            date = (TextView)itemView.findViewById(R.id.date);
            cardView = (LinearLayout)itemView.findViewById(R.id.cardView);
            border = itemView.findViewById(R.id.border);
        }

    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row view itself.
        View view = inflater.inflate(R.layout.row_admission_packet, parent, false);
        NavViewHolder holder = new NavViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, int position) {
        final RecyclerViewData current = data.get(position);

        // The last row gets a 4dp border and a 56dp bottom margin. Both branches set every value
        // because holders are recycled: a holder that once showed the last row would otherwise
        // keep its tall border and margin at another position.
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

        // The title is expected to hold a ten-character date, three separator characters, then the
        // file name. For "03/14/2019 - intake.pdf" the date is "03/14/2019" and the name is
        // "intake.pdf". A title shorter than 13 characters makes substring throw.
        String date = current.admissionPacket.getTitle().substring(0,10);
        String fileName = current.admissionPacket.getTitle().substring(13);

        holder.date.setText(date);
        holder.noteType.setText(fileName);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the item at the holder's current adapter position rather than the captured
                // position, so the tap resolves to whatever row the holder shows now.
                AdmissionPacket admissionPacket = data.get(holder.getAdapterPosition()).admissionPacket;

                Intent intent = new Intent(context, AdmissionPacketsActivity.class);
                intent.putExtra("visitNote", admissionPacket);
                // These casts require the adapter to be built with an AdmissionPacketsListActivity
                // as its Context.
                intent.putExtra("userId", ((AdmissionPacketsListActivity)context).userId);
                intent.putExtra("agencyId", ((AdmissionPacketsListActivity)context).agencyId);
                intent.putExtra("patientId", ((AdmissionPacketsListActivity)context).patientId);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Margins are given in dp and each is converted to pixels with Converter.dipToPixels. The
     * view's layout params must be MarginLayoutParams, or the cast throws.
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
