package centric.noteefied.com.centric.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.utils.Converter;

import java.util.Collections;
import java.util.List;

public class MedicationListAdapter extends RecyclerView.Adapter<MedicationListAdapter.NavViewHolder> {
    private LayoutInflater inflater;
    private List<RecyclerViewData> data = Collections.emptyList();
    private Context context;

    /**
     * The given list is kept by reference rather than copied, so getItemCount and binding reflect
     * whatever that list holds when they run.
     */
    public MedicationListAdapter(Context context, List<RecyclerViewData> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_medication_profile, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NavViewHolder holder, int position) {
        RecyclerViewData currentData = data.get(position);

        holder.medication.setText(currentData.medicationProfile.getMedicationName());
        holder.classification.setText(currentData.medicationProfile.getDrugClassification());
        holder.status.setText(currentData.medicationProfile.getStatus());
        holder.dateStarted.setText(currentData.medicationProfile.getMedicationDate());
        holder.dateDiscontinued.setText(currentData.medicationProfile.getDiscDate());
        holder.remarks.setText(currentData.medicationProfile.getNotes());

        // Both branches set the margin because holders are recycled, and a card that was last must
        // lose its 56 dp gap when it is rebound elsewhere. With 3 items, positions 0 and 1 get a 1
        // dp bottom margin and position 2 gets 56 dp.
        if (data.size() -1 == position)
            setMarginParams(holder.cardView, 0, 0, 0, 56);// left, top, right, bottom
        else
            setMarginParams(holder.cardView, 0, 0, 0, 1);// left, top, right, bottom

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's views once per inflation, so binding reuses these references instead of
     * searching the layout again.
     */
    class NavViewHolder extends RecyclerView.ViewHolder{
        CardView cardView;
        TextView medication,
                classification,
                status,
                dateStarted,
                dateDiscontinued,
                remarks;

        NavViewHolder(View itemView){
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            medication = itemView.findViewById(R.id.medication);
            classification = itemView.findViewById(R.id.classification);
            status = itemView.findViewById(R.id.status);
            dateStarted = itemView.findViewById(R.id.dateStarted);
            dateDiscontinued = itemView.findViewById(R.id.dateDiscontinued);
            remarks = itemView.findViewById(R.id.remarks);
        }
    }

    /**
     * Converts each dp value with Converter.dipToPixels and overwrites all four margins at once.
     * The card's layout params must be MarginLayoutParams.
     */
    private void setMarginParams(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(new Converter().dipToPixels(context, left), new Converter().dipToPixels(context, top), new Converter().dipToPixels(context, right), new Converter().dipToPixels(context, bottom));
        view.setLayoutParams(params);
    }
}
